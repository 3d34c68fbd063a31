/*
 * Immutable entry for one contribution in a project: its name, its source directory and whether it
 * is a system contribution.
 */
package com.peldelia.ext.system.deploy.file;

import java.io.File;

/**
 * 项目中的一个contribution：名称、源目录及是否系统contribution
 */
public class ContributionDeployConfig {

	private final String name;

	private final File srcDir;

	/**
	 * Set only through the constructor; true for a system contribution, false for a user one.
	 */
	private final boolean system;

	public ContributionDeployConfig(String name, File srcDir, boolean system) {
		this.name = name;
		this.srcDir = srcDir;
		this.system = system;
	}

	public String getName() {
		return name;
	}

	public File getSrcDir() {
		return srcDir;
	}

	public boolean isSystem() {
		return system;
	}
}
