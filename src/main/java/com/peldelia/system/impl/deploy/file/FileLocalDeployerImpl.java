/*
 * Copies project files into a local application's working directories, resolved through
 * SystemHelper from the configured home and application name on every call, and keeps lists of
 * what changed. Only the contribution methods write the lists and the per-directory counts, as
 * absolute paths with '/' separators; web module and ext methods copy or delete without recording.
 * The getters return the live lists, nothing in this class clears them, and needReloadContributons
 * reads all five.
 */
package com.peldelia.system.impl.deploy.file;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.allavan.system.utility.FileUtil;
import com.peldelia.ext.system.deploy.file.ContributionDeployConfig;
import com.peldelia.ext.system.deploy.file.IFileDeployer;
import com.peldelia.ext.system.deploy.file.ProjectDeployConfig;
import com.peldelia.ext.system.helper.FileHelper;
import com.peldelia.ext.system.helper.SystemHelper;

/**
 * 把项目的文件部署到本地服务器主目录下的应用：contribution部署到应用的构件工作目录
 * （working/&lt;应用&gt;/work/system|user/&lt;名称&gt;），Web模块部署到working/&lt;应用&gt;/war/&lt;模块目录名&gt;，
 * 扩展文件部署到working/&lt;应用&gt;/ext。记录变动的contribution和文件，供热更新使用；路径以/分隔。
 */
public class FileLocalDeployerImpl implements IFileDeployer {

	/**
	 * Replaceable through the setter; every path is derived from the current value.
	 */
	private ProjectDeployConfig config;

	/**
	 * Contribution directories that did not exist when this instance first deployed to them.
	 */
	private final List<String> newContributions = new ArrayList<String>();

	private final List<String> updatedContributions = new ArrayList<String>();

	private final List<String> removedContributions = new ArrayList<String>();

	private final List<String> updatedFiles = new ArrayList<String>();

	private final List<String> removedFiles = new ArrayList<String>();

	/**
	 * Files copied per contribution directory, keyed by the same path form as the lists.
	 */
	private final Map<String, Integer> deployedCounts = new HashMap<String, Integer>();

	public FileLocalDeployerImpl(ProjectDeployConfig config) {
		this.config = config;
	}

	public void setProjectDeployConfig(ProjectDeployConfig config) {
		this.config = config;
	}

	public ProjectDeployConfig getProjectDeployConfig() {
		return config;
	}

	public List<String> getNewContributionFolders() {
		return newContributions;
	}

	public List<String> getUpdatedContributionFolders() {
		return updatedContributions;
	}

	public List<String> getRemovedContributionFolders() {
		return removedContributions;
	}

	public List<String> getUpdatedFilePaths() {
		return updatedFiles;
	}

	public List<String> getRemovedFilePaths() {
		return removedFiles;
	}

	public int getContributionDeployedFilesCount(String conFolder) {
		Integer count = deployedCounts.get(conFolder);
		// Zero for a directory this instance never deployed to.
		return count == null ? 0 : count;
	}

	/**
	 * @return 有contribution或文件变动时需要热更新
	 */
	public boolean needReloadContributons() {
		return !(newContributions.isEmpty() && updatedContributions.isEmpty() && removedContributions.isEmpty()
				&& updatedFiles.isEmpty() && removedFiles.isEmpty());
	}

	private String appWorkingDir() {
		return SystemHelper.getInstanceIgnorError(config.getEosHome()).getAppWorkingDir(config.getAppName());
	}

	private String contributionDir(ContributionDeployConfig contribution) {
		return path(new File(SystemHelper.getInstanceIgnorError(config.getEosHome()).getContributionsWorkingDir(config.getAppName(),
				contribution.isSystem()), contribution.getName()));
	}

	/**
	 * Gives one form for list entries and keys on any platform: C:\a\b becomes C:/a/b.
	 */
	private static String path(File file) {
		return file.getAbsolutePath().replace('\\', '/');
	}

	private static String relative(File root, File file) {
		String rootPath = path(root);
		String filePath = path(file);
		// The added '/' rejects the root itself and a sibling with the same prefix: root /p/src
		// takes /p/src/a/B.java as a/B.java but refuses /p/src2/x.
		if (!filePath.startsWith(rootPath + "/")) {
			throw new IllegalArgumentException(file + " is not under " + root);
		}
		return filePath.substring(rootPath.length() + 1);
	}

	public void deployContribution(ContributionDeployConfig contribution, FileFilter filter) throws Exception {
		// The listed files were already filtered; deployContributionFiles applies the filter
		// again.
		List<File> files = FileHelper.listFiles(contribution.getSrcDir(), filter);
		deployContributionFiles(contribution, files.toArray(new File[files.size()]), filter);
	}

	public void deployContributionFile(ContributionDeployConfig contribution, File file, FileFilter filter) throws Exception {
		deployContributionFiles(contribution, new File[] { file }, filter);
	}

	/**
	 * 目标目录原先不存在的contribution记为新增，否则记为更新
	 */
	public void deployContributionFiles(ContributionDeployConfig contribution, File[] files, FileFilter filter) throws Exception {
		String conDir = contributionDir(contribution);
		// Classified once, by whether the directory exists before this call copies anything, so
		// later files for the same contribution don't move it from new to updated.
		if (!newContributions.contains(conDir) && !updatedContributions.contains(conDir)) {
			(new File(conDir).exists() ? updatedContributions : newContributions).add(conDir);
		}
		for (File file : files) {
			if (filter != null && !filter.accept(file)) {
				continue;
			}
			// A file outside the source directory throws here, after earlier files of the array
			// are already copied and recorded.
			File target = new File(conDir, relative(contribution.getSrcDir(), file));
			FileHelper.copyFile(file, target);
			updatedFiles.add(path(target));
			// Counts every copy, so deploying the same file twice counts two.
			deployedCounts.put(conDir, getContributionDeployedFilesCount(conDir) + 1);
		}
	}

	public void deployWebModule(File webModuleDir) throws Exception {
		deployWebModule(webModuleDir, null);
	}

	public void deployWebModule(File webModuleDir, FileFilter filter) throws Exception {
		List<File> files = FileHelper.listFiles(webModuleDir, filter);
		deployWebModuleFiles(webModuleDir, files.toArray(new File[files.size()]), filter);
	}

	public void deployWebModuleFile(File webModuleDir, File file, FileFilter filter) throws Exception {
		deployWebModuleFiles(webModuleDir, new File[] { file }, filter);
	}

	/**
	 * Web模块的文件直接由容器读取，不需要热更新
	 */
	public void deployWebModuleFiles(File webModuleDir, File[] files, FileFilter filter) throws Exception {
		// Only the module folder's own name is used, so two modules in folders of the same name
		// share one war directory.
		File warDir = new File(appWorkingDir(), "war/" + webModuleDir.getName());
		for (File file : files) {
			if (filter == null || filter.accept(file)) {
				FileHelper.copyFile(file, new File(warDir, relative(webModuleDir, file)));
			}
		}
	}

	/**
	 * Stops at the first contribution that throws; earlier ones stay deployed.
	 */
	public void deployProject(ContributionDeployConfig[] contributions, FileFilter filter) throws Exception {
		for (ContributionDeployConfig contribution : contributions) {
			deployContribution(contribution, filter);
		}
	}

	public void removeContribution(ContributionDeployConfig contribution, FileFilter filter) throws Exception {
		String conDir = contributionDir(contribution);
		// The whole directory is deleted and recorded only when it exists.
		if (new File(conDir).exists()) {
			FileUtil.deleteFile(new File(conDir));
			removedContributions.add(conDir);
		}
	}

	public void removeContributionFile(ContributionDeployConfig contribution, File file, FileFilter filter) throws Exception {
		removeContributionFiles(contribution, new File[] { file }, filter);
	}

	public void removeContributionFiles(ContributionDeployConfig contribution, File[] files, FileFilter filter) throws Exception {
		String conDir = contributionDir(contribution);
		for (File file : files) {
			// The target is computed before the filter test, so a file outside the source
			// directory throws even if the filter would reject it; only existing targets are
			// deleted and recorded.
			File target = new File(conDir, relative(contribution.getSrcDir(), file));
			if ((filter == null || filter.accept(file)) && target.exists()) {
				FileUtil.deleteFile(target);
				removedFiles.add(path(target));
			}
		}
	}

	public void removeWebModule(File webModuleDir) throws Exception {
		removeWebModule(webModuleDir, null);
	}

	public void removeWebModule(File webModuleDir, FileFilter filter) throws Exception {
		// Lists the deployed copy under war, not the source folder, and applies the filter to
		// those deployed files.
		List<File> files = FileHelper.listFiles(new File(appWorkingDir(), "war/" + webModuleDir.getName()), filter);
		for (File file : files) {
			FileUtil.deleteFile(file);
		}
	}

	public void removeWebModuleFile(File webModuleDir, File file, FileFilter filter) throws Exception {
		removeWebModuleFiles(webModuleDir, new File[] { file }, filter);
	}

	public void removeWebModuleFiles(File webModuleDir, File[] files, FileFilter filter) throws Exception {
		File warDir = new File(appWorkingDir(), "war/" + webModuleDir.getName());
		for (File file : files) {
			if (filter == null || filter.accept(file)) {
				FileUtil.deleteFile(new File(warDir, relative(webModuleDir, file)));
			}
		}
	}

	public void removeProject(ContributionDeployConfig[] contributions, FileFilter filter) throws Exception {
		for (ContributionDeployConfig contribution : contributions) {
			removeContribution(contribution, filter);
		}
	}

	public void deployExtFiles(File[] files, FileFilter filter) throws Exception {
		for (File file : files) {
			if (filter == null || filter.accept(file)) {
				// Ext is flat: only the file name is kept, so same-named files from different
				// folders replace each other.
				FileHelper.copyFile(file, new File(appWorkingDir(), "ext/" + file.getName()));
			}
		}
	}

	public void removeExtFiles(File[] files, FileFilter filter) throws Exception {
		for (File file : files) {
			if (filter == null || filter.accept(file)) {
				// Deletes by bare name in ext, matching deployExtFiles.
				FileUtil.deleteFile(new File(appWorkingDir(), "ext/" + file.getName()));
			}
		}
	}
}
