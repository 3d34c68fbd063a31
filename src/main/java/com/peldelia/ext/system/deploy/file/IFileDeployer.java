package com.peldelia.ext.system.deploy.file;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * <p>
 * Description: 文件部署器的接口
 * </p>
 * 
 */
public interface IFileDeployer {

	/**
	 * <p>
	 * Description: 设置项目部署配置
	 * </p>
	 * 
	 * @param config
	 */
	void setProjectDeployConfig(ProjectDeployConfig config);

	/**
	 * <p>
	 * Description: 获得要部署的项目的配置
	 * </p>
	 * 
	 * @return ProjectDeployConfig
	 */
	ProjectDeployConfig getProjectDeployConfig();

	/**
	 * <p>
	 * Description: 获得新增的Contribution的路径
	 * </p>
	 * 
	 * @return List<String>
	 */
	List<String> getNewContributionFolders();

	/**
	 * <p>
	 * Description: 获得文件被修改更新的Contribution的路径
	 * </p>
	 * 
	 * @return List<String>
	 */
	List<String> getUpdatedContributionFolders();

	/**
	 * <p>
	 * Description: 获得被删除的Contribution的路径
	 * </p>
	 * 
	 * @return List<String>
	 */
	List<String> getRemovedContributionFolders();

	/**
	 * 获取变动文件路径
	 */
	List<String> getUpdatedFilePaths();

	/**
	 * 获取完全删除的文件路径
	 */
	List<String> getRemovedFilePaths();

	/**
	 * 获取指定Contribution部署的文件数量
	 * 
	 * @param conFolder
	 */
	int getContributionDeployedFilesCount(String conFolder);

	/**
	 * 部署指定Contribution目录下的文件
	 * 
	 * @param contribution
	 * @param filter
	 * @throws Exception
	 */
	void deployContribution(ContributionDeployConfig contribution,
			FileFilter filter) throws Exception;

	/**
	 * 部署Contribution目录下的指定文件
	 * 
	 * @param contribution
	 * @param file
	 * @param filter
	 * @throws Exception
	 */
	void deployContributionFile(ContributionDeployConfig contribution,
			File file, FileFilter filter) throws Exception;

	/**
	 * 部署Contribution目录下的指定文件组
	 * 
	 * @param contribution
	 * @param files
	 * @param filter
	 * @throws Exception
	 */
	void deployContributionFiles(ContributionDeployConfig contribution,
			File[] files, FileFilter filter) throws Exception;

	/**
	 * 部署指定WebModule目录下的文件
	 * 
	 * @param webModuleDir
	 */
	void deployWebModule(File webModuleDir) throws Exception;

	/**
	 * 部署指定WebModule目录下的文件
	 * 
	 * @param webModuleDir
	 * @param filter
	 * @throws Exception
	 */
	void deployWebModule(File webModuleDir, FileFilter filter) throws Exception;

	/**
	 * 部署WebModule目录下的指定文件
	 * 
	 * @param webModuleDir
	 * @param file
	 * @param filter
	 * @throws Exception
	 */
	void deployWebModuleFile(File webModuleDir, File file, FileFilter filter)
			throws Exception;

	/**
	 * 部署WebModule目录下的指定文件组
	 * 
	 * @param webModuleDir
	 * @param files
	 * @param filter
	 * @throws Exception
	 */
	void deployWebModuleFiles(File webModuleDir, File[] files,
			FileFilter filter) throws Exception;

	/**
	 * 部署项目Contributions
	 * 
	 * @param contributions
	 * @param filter
	 * @throws Exception
	 */
	void deployProject(ContributionDeployConfig[] contributions,
			FileFilter filter) throws Exception;

	/**
	 * <p>
	 * Description: 删除指定Contribution目录下的文件
	 * </p>
	 * 
	 * @param contribution
	 * @param filter
	 * @throws Exception
	 */
	void removeContribution(ContributionDeployConfig contribution,
			FileFilter filter) throws Exception;

	/**
	 * <p>
	 * Description: 删除Contribution目录下的指定文件
	 * </p>
	 * 
	 * @param contribution
	 * @param file
	 * @param filter
	 * @throws Exception
	 */
	void removeContributionFile(ContributionDeployConfig contribution,
			File file, FileFilter filter) throws Exception;

	/**
	 * <p>
	 * Description: 删除Contribution目录下的指定文件组
	 * </p>
	 * 
	 * @param contribution
	 * @param files
	 * @param filter
	 * @throws Exception
	 */
	void removeContributionFiles(ContributionDeployConfig contribution,
			File[] files, FileFilter filter) throws Exception;

	/**
	 * <p>
	 * Description: 删除指定WebModule目录下的文件
	 * </p>
	 * 
	 * @param webModuleDir
	 * @throws Exception
	 */
	void removeWebModule(File webModuleDir) throws Exception;

	/**
	 * <p>
	 * Description: 删除指定WebModule目录下的文件
	 * </p>
	 * 
	 * @param webModuleDir
	 * @param filter
	 * @throws Exception
	 */
	void removeWebModule(File webModuleDir, FileFilter filter) throws Exception;

	/**
	 * <p>
	 * Description: 删除WebModule目录下的指定文件
	 * </p>
	 * 
	 * @param webModuleDir
	 * @param file
	 * @param filter
	 * @throws Exception
	 */
	void removeWebModuleFile(File webModuleDir, File file, FileFilter filter)
			throws Exception;

	/**
	 * <p>
	 * Description: 删除WebModule目录下的指定文件组
	 * </p>
	 * 
	 * @param webModuleDir
	 * @param files
	 * @param filter
	 * @throws Exception
	 */
	void removeWebModuleFiles(File webModuleDir, File[] files, FileFilter filter)
			throws Exception;

	/**
	 * <p>
	 * Description: 删除项目
	 * </p>
	 * 
	 * @param contributions
	 * @param filter
	 * @throws Exception
	 */
	void removeProject(ContributionDeployConfig[] contributions, FileFilter filter)
			throws Exception;

	/**
	 * 部署额外的文件,此文件相对路径为相对于EOSHOME的，必须是以EXT开头的文件。
	 * <p>
	 * Description: 部署额外的文件
	 * </p>
	 * 
	 * @param files
	 * @param filter
	 * @throws Exception
	 */
	void deployExtFiles(File[] files, FileFilter filter) throws Exception;

	/**
	 * <p>
	 * Description: 删除额外的文件
	 * </p>
	 * 
	 * @param file
	 * @param filter
	 * @throws Exception
	 */
	void removeExtFiles(File[] file, FileFilter filter) throws Exception;

}
