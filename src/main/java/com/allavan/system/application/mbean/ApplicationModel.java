/*
 * Serializable model of a named application that holds its started flag, its configuration time
 * and its contributions, keyed by name in insertion order.
 */
package com.allavan.system.application.mbean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个应用及其构件
 */
public class ApplicationModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private boolean started;

	private long configTime;

	/**
	 * Adding a contribution with an existing name replaces the entry but keeps its original
	 * position.
	 */
	private final Map<String, ContributionModel> contributions = new LinkedHashMap<String, ContributionModel>();

	public ApplicationModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public void setConfigTime(long configTime) {
		this.configTime = configTime;
	}

	/**
	 * 同名的构件被替换
	 */
	public void addContribution(ContributionModel contribution) {
		contributions.put(contribution.getName(), contribution);
	}

	/**
	 * @return 构件，没有时为null
	 */
	public ContributionModel getContribution(String name) {
		return contributions.get(name);
	}
}
