/*
 * Extends a contribution model with deployment options: a version to switch to, whether to
 * overwrite the existing runtime configuration, and a patch flag.
 */
package com.allavan.system.application.mbean;

/**
 * 部署一个构件时的参数
 */
public class ContributionDeployModel extends ContributionModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 切换到的版本
	 */
	private String switchVersion;

	/**
	 * 是否覆盖当前的配置（META-INF.runtime）
	 */
	private boolean overwriteConfig;

	/**
	 * 是否补丁包
	 */
	private boolean patch;

	public ContributionDeployModel(String name) {
		// Sets only the name; the options stay null and false.
		super(name);
	}

	public void setSwitchVersion(String switchVersion) {
		this.switchVersion = switchVersion;
	}

	public boolean isOverwriteConfig() {
		return overwriteConfig;
	}

	public void setOverwriteConfig(boolean overwriteConfig) {
		this.overwriteConfig = overwriteConfig;
	}

	public boolean isPatch() {
		return patch;
	}
}
