/*
 * Serializable description of one contribution in an application: its name, display name, current
 * version, system flag and web context path, all plain mutable fields.
 */
package com.allavan.system.application.mbean;

import java.io.Serializable;

/**
 * 应用中的一个构件（contribution）
 */
public class ContributionModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String displayName;

	private String currentVersion;

	private boolean system;

	private String webCtxPath;

	/**
	 * Leaves every field null or false; the name must be set before the model is used as an
	 * ApplicationModel key.
	 */
	public ContributionModel() {
	}

	public ContributionModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public boolean isSystem() {
		return system;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

	public String getWebCtxPath() {
		return webCtxPath;
	}

	public void setWebCtxPath(String webCtxPath) {
		this.webCtxPath = webCtxPath;
	}

	/**
	 * @return 构件库中的包名：名称_版本.jar
	 */
	public String getJarNameInRepository() {
		// Concatenates without null checks: name "core" at version "1.0" gives core_1.0.jar, and
		// an unset version gives core_null.jar.
		return name + "_" + currentVersion + ".jar";
	}
}
