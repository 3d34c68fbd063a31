/*
 * Holds a single shared list of contribution locations; callers receive the live list itself and
 * add to or clear it directly, with no locking here.
 */
package com.peldelia.host;

import java.util.ArrayList;
import java.util.List;

/**
 * 宿主中已交给SCA容器的构件（其位置）；SCA容器停止时清空
 */
public class ContributionTool {

	private static final ContributionTool instance = new ContributionTool();

	private final List<String> contributions = new ArrayList<String>();

	public static ContributionTool getInstance() {
		return instance;
	}

	public List<String> getContributions() {
		return contributions;
	}
}
