/*
 * Immutable data passed to a resource deployer: the contribution's name, display name, directory
 * and optional option directory, all set once in the constructor.
 */
package com.peldelia.ext.system.deploy.contribution;

/**
 * 交给IContributionResourceDeployer的contribution信息
 */
public class ContributionDeployArg {

	private final String name;

	private final String displayName;

	private final String contributionDir;

	/**
	 * 资源目录下与部署器选项名相同的子目录，没有时为null
	 */
	private final String optionDir;

	/**
	 * Only optionDir may be null; none of the arguments is checked here.
	 */
	public ContributionDeployArg(String name, String displayName, String contributionDir, String optionDir) {
		this.name = name;
		this.displayName = displayName;
		this.contributionDir = contributionDir;
		this.optionDir = optionDir;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getContributionDir() {
		return contributionDir;
	}

	public String getOptionDir() {
		return optionDir;
	}
}
