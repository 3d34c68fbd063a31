/*
 * Immutable set of directories passed to a deployer: the option directory, the WAR directory and
 * the contribution directories, the last held as the given array.
 */
package com.allavan.system.deploy;

import java.io.File;

/**
 * 交给扩展资源部署器的目录
 */
public class ExfResourceDeployContext {

	private final File optionDir;

	private final File warDir;

	private final File[] contributionDirs;

	public ExfResourceDeployContext(File optionDir, File warDir, File[] contributionDirs) {
		this.optionDir = optionDir;
		this.warDir = warDir;
		this.contributionDirs = contributionDirs;
	}

	public File getOptionDir() {
		return optionDir;
	}

	public File getWarDir() {
		return warDir;
	}
}
