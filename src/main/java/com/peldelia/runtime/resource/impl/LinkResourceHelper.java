/*
 * Holds one static list of linked directories that all callers share.
 */
package com.peldelia.runtime.resource.impl;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 链接资源目录：在工作目录之外、按Contribution目录处理的资源目录。
 */
public class LinkResourceHelper {

	/**
	 * Copy-on-write lets callers iterate while other threads change the list.
	 */
	private static List<File> linkedDirs = new CopyOnWriteArrayList<File>();

	/**
	 * 返回所有链接目录，从不返回null
	 */
	public static List<File> getLinkedDirs() {
		// Returns the live list rather than a copy, so a change any caller makes is seen by all.
		return linkedDirs;
	}
}
