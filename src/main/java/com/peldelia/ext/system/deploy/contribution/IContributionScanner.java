/*
 * Contribution scanner that is stopped during a deployment and started afterwards.
 */
package com.peldelia.ext.system.deploy.contribution;

/**
 * 应用的contribution扫描器：部署期间暂停，部署后恢复。
 */
public interface IContributionScanner {

	public void start();

	public void stop();
}
