package com.peldelia.ext.system.deploy.contribution;

/**
 * 应用的contribution扫描器，部署期间由ContributionLoaderManager暂停和恢复
 */
public interface IContributionScanner {

	void start();

	void stop();
}
