/*
 * Loads and unloads contributions and their resources after a deployment.
 */
package com.peldelia.ext.system.deploy.contribution;

import java.util.List;

/**
 * 应用的contribution加载器：部署后加载、卸载contribution及其资源。
 */
public interface IContributionLoader {

	public void loadNewContributions(List<String> contributionFolders);

	public void loadUpdatedContributions(List<String> contributionFolders);

	public void unloadContributions(List<String> contributionFolders);

	/**
	 * Resource methods take absolute file paths, while the contribution methods take folders.
	 */
	public void loadResources(List<String> absolutePaths);

	public void unloadResources(List<String> absolutePaths);
}
