package com.peldelia.ext.system.deploy.contribution;

import java.util.List;

/**
 * 应用的contribution加载器，由运行时注册到ContributionLoaderManager
 */
public interface IContributionLoader {

	/**
	 * @param contributionFolders 新增contribution的目录
	 */
	void loadNewContributions(List<String> contributionFolders);

	/**
	 * @param contributionFolders 更新了的contribution的目录
	 */
	void loadUpdatedContributions(List<String> contributionFolders);

	/**
	 * @param contributionFolders 删除了的contribution的目录
	 */
	void unloadContributions(List<String> contributionFolders);

	/**
	 * @param absolutePaths 新增或更新的资源文件
	 */
	void loadResources(List<String> absolutePaths);

	/**
	 * @param absolutePaths 删除的资源文件
	 */
	void unloadResources(List<String> absolutePaths);
}
