/*
 * Keeps a contribution jar's META-INF.runtime directory in step with its configuration when the
 * jar is deployed, switched to another version, has its configuration modified or is exported. The
 * synchronize entry points unzip the jar into a temporary directory beside it and fill
 * META-INF.runtime there from one of three sources: the jar's own META-INF, the jar of the
 * currently running version, or the main-version jar in the repository. They then zip the
 * directory back to the same jar path and delete the temporary directory in a finally block. The
 * running version is looked up through DeployInfoManager, and repository paths come from
 * SystemHelper under the server home. Temporary directories take a suffix from one shared atomic
 * counter, so each unzip gets its own directory name.
 */
package com.peldelia.ext.system.deploy.contribution;

import com.allavan.system.ServerContext;
import com.allavan.system.TargetEnv;
import com.allavan.system.application.mbean.ContributionDeployModel;
import com.allavan.system.application.mbean.ContributionModel;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.FileUtil;
import com.peldelia.ext.system.helper.SystemHelper;
import com.peldelia.ext.system.helper.zip.EOSZipper;
import com.peldelia.system.impl.deploy.DeployInfoManager;
import com.peldelia.system.impl.helper.ContributionBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class MetaInfRuntimeHelper {

	private static Logger log = LogFactory
			.getLogger(MetaInfRuntimeHelper.class);

	/**
	 * Throwing here means the class cannot be instantiated, even through reflection.
	 */
	private MetaInfRuntimeHelper() {
		throw new Error("Cannot initializtion.");
	}

	/**
	 * Directory name as it appears inside the jar; entry checks add a trailing slash to it.
	 */
	public static String META_INF_RUNTIME_DIR_NAME = "META-INF.runtime";
	private static String META_INF_DIR_NAME = "META-INF";

	/**
	 * Chooses a source for META-INF.runtime: a new non-patch deployment copies its own META-INF;
	 * an update without overwrite takes the running version's runtime; an overwrite without a
	 * runtime directory in the package layers its own META-INF over the running version's runtime.
	 * In the remaining cases (an overwrite whose package already has META-INF.runtime, or a patch
	 * with nothing running), the unzipped content is left as it is but still rezipped.
	 */
	public static void synchronizeWhenDeployed(TargetEnv target,
			String appName, ContributionDeployModel deployModel,
			String deployJarPath) {
		File deployContributionFile = new File(deployJarPath);
		// Unzipping happens before the try, so an unzip failure propagates without any directory
		// to clean up.
		File unzipDeployContributionDir = Utils.unzip(deployContributionFile);
		try {
			ContributionModel currentRunningModel = DeployInfoManager
					.findContribution(target, appName, deployModel.getName());
			boolean overwriteConfig = deployModel.isOverwriteConfig();
			boolean isPatch = deployModel.isPatch();
			// 如果是新部署
			if (currentRunningModel == null) {
				// 如果该模块是补丁部署包，则不进行接管，提示信息不能部署一个补丁版本 。
				if (!isPatch) {
					// 将部署包的自身配置文件从META-INF拷贝到META-INF.runtime目录
					synchronizeMetaInfRuntimeFromSelf(deployModel,
							unzipDeployContributionDir);
				} else {
					// Only logged, not thrown, so the patch jar is still rezipped unchanged and
					// the caller is not stopped here.
					log.error("cannot deploy a epd '"
							+ deployModel.getJarNameInRepository()
							+ "',because not found a ecd '"
							+ deployModel.getName() + "'.");
				}
			}
			// 更新或者补丁部署，但是不覆盖
			else if (!overwriteConfig) {
				// 覆盖新发布版本的META_INF.runtime目录为当前版本的META_INF.runtime目录
				synchronizeMetaInfRuntimeFromCurrentVersion(target, appName,
						deployModel, unzipDeployContributionDir);
			}
			// 更新覆盖部署，且部署包中不包含META_INF.runtime目录
			else if (!hasMetaInfRuntime(deployContributionFile)) {
				// 1.覆盖新发布版本的META_INF.runtime目录为当前版本的META_INF.runtime目录
				// 2.在覆盖新发布版本的META_INF.runtime基础上再次覆盖新版本目录META_INF目录
				synchronizeMetaInfRuntimeFromCurrentVersionAndSelf(target,
						appName, deployModel, unzipDeployContributionDir);
			}
			// Reached only if no synchronize step threw; a failed copy aborts before the jar is
			// rewritten.
			Utils.zip(unzipDeployContributionDir, deployContributionFile);
		} finally {
			try {
				// A failed cleanup is logged and swallowed so it cannot mask an exception from the
				// try block.
				FileUtil.deleteFile(unzipDeployContributionDir);
			} catch (IOException e) {
				log.error("cannot delete file '" + unzipDeployContributionDir
						+ "',", e);
			}
		}
	}

	/**
	 * Builds a deploy model for the target version, because the shared helpers derive the
	 * main-version jar name from getCurrentVersion and must see the switched version, not the
	 * running one.
	 */
	public static void synchronizeWhenVersionChanged(TargetEnv target,
			String appName, ContributionModel contributionModel,
			String switchedVersion, boolean keepCurrentConfig) {
		ContributionDeployModel switchedModel = new ContributionDeployModel(
				contributionModel.getName());
		switchedModel.setSystem(contributionModel.isSystem());
		switchedModel.setWebCtxPath(contributionModel.getWebCtxPath());
		switchedModel.setSwitchVersion(switchedVersion);
		// The overwrite flag is the inverse of keepCurrentConfig, matching the deploy-time meaning
		// of overwriting configuration.
		switchedModel.setOverwriteConfig(!keepCurrentConfig);
		switchedModel.setCurrentVersion(switchedVersion);

		String eosHome = ServerContext.getInstance().getServerHome();
		String contributionRepositoryDir = SystemHelper.getInstance(eosHome)
				.getContributionsRepositoryDir(target, appName,
						contributionModel.isSystem());

		// Repository jars are named name_version.jar; for example, name foo and version 1.2
		// resolve to foo_1.2.jar.
		File switchedContributionFile = new File(contributionRepositoryDir,
				contributionModel.getName() + "_" + switchedVersion + ".jar");
		File unzipSwitchedContributionDir = Utils
				.unzip(switchedContributionFile);
		// Not keeping the configuration touches META-INF.runtime only when the target jar lacks
		// one. The target then gets the main version's runtime, with its own META-INF copied over
		// it. Keeping the configuration always replaces the target's runtime with the running
		// version's.
		try {
			// 版本切换不保留当前配置,切换到目标版本的配置文件
			if (!keepCurrentConfig) {
				// 如果目标版本中没有META_INF.runtime
				if (!hasMetaInfRuntime(switchedContributionFile)) {
					// 将主版本META_INF.runtime覆盖目标版本META_INF.runtime
					synchronizeMetaInfRuntimeFromMainVersion(target, appName,
							switchedModel, unzipSwitchedContributionDir);
					// 将目标版本ECD META_INF覆盖META_INF.runtime，即当前图形定义
					synchronizeMetaInfRuntimeFromSelf(switchedModel,
							unzipSwitchedContributionDir);
				}
			} else {// 版本切换保留当前配置,使用当前版本的定义
				// 将当前运行的版本META_INF.runtime覆盖到目标版本的META_INF.runtime目录
				synchronizeMetaInfRuntimeFromCurrentVersion(target, appName,
						switchedModel, unzipSwitchedContributionDir);
			}
			Utils.zip(unzipSwitchedContributionDir, switchedContributionFile);
		} finally {
			if (unzipSwitchedContributionDir != null) {
				try {
					FileUtil.deleteFile(unzipSwitchedContributionDir);
				} catch (IOException e) {
					log.error("Cannot delete file '"
							+ unzipSwitchedContributionDir + "',", e);
				}
			}
		}
	}

	/**
	 * Does nothing when the jar path does not exist or the jar already holds META-INF.runtime.
	 * Otherwise it seeds the runtime directory from the main version and then copies the jar's own
	 * META-INF over it.
	 */
	public static void synchronizeWhenConfigModified(TargetEnv target,
			String appName, ContributionModel contributionModel,
			String contributionJarPath) {
		File contributionFile = new File(contributionJarPath);
		// contributionJarPath上有可能是epd报，没有实际文件
		if (contributionFile.exists()) {
			// Checked on the zip itself before unzipping, so jars that already have a runtime
			// directory cost only one scan of their entries.
			if (hasMetaInfRuntime(contributionFile)) {
				return;
			}
			File unzipContributionDir = Utils.unzip(contributionFile);
			try {
				// 1.将主版本的配置拷贝为META_INF.runtime
				synchronizeMetaInfRuntimeFromMainVersion(target, appName,
						contributionModel, unzipContributionDir);
				// 2.使用自身META_INF定义覆盖META_INF.runtime定义
				synchronizeMetaInfRuntimeFromSelf(contributionModel,
						unzipContributionDir);
				Utils.zip(unzipContributionDir, contributionFile);
			} finally {
				if (unzipContributionDir != null) {
					try {
						FileUtil.deleteFile(unzipContributionDir);
					} catch (IOException e) {
						log.error("Cannot delete file '"
								+ unzipContributionDir + "',", e);
					}
				}
			}
		}
	}

	/**
	 * 导出时同步META_INF.runtime目录
	 * @param target
	 * @param appName
	 * @param contributionModel
	 * @param contributionJarPath
	 */
	public static void synchronizeWhenExported(TargetEnv target,
			String appName, ContributionModel contributionModel,
			String contributionJarPath) {
		//和在修改配置时一样处理
		synchronizeWhenConfigModified(target, appName, contributionModel,
				contributionJarPath);
	}

	/**
	 * The order matters: the jar's own META-INF is applied second, so its files are layered over
	 * what came from the running version.
	 */
	private static void synchronizeMetaInfRuntimeFromCurrentVersionAndSelf(
			TargetEnv target, String appName,
			ContributionModel contributionModel, File contributionTmpDir) {

		synchronizeMetaInfRuntimeFromCurrentVersion(target, appName,
				contributionModel, contributionTmpDir);

		synchronizeMetaInfRuntimeFromSelf(contributionModel,
				contributionTmpDir);
	}

	/**
	 * Copies the whole META-INF tree into META-INF.runtime. An IOException is logged and rethrown
	 * unchecked, which makes the calling entry point skip rezipping.
	 */
	private static void synchronizeMetaInfRuntimeFromSelf(
			ContributionModel contributionModel, File contributionTmpDir) {
		try {
			File metainf_dir = new File(contributionTmpDir, META_INF_DIR_NAME);
			File metainf_runtime_dir = new File(contributionTmpDir,
					META_INF_RUNTIME_DIR_NAME);
			FileUtil.copyDirectory(metainf_dir, metainf_runtime_dir, null);

			log.info("copy from '"
					+ contributionModel.getJarNameInRepository()
					+ "''s META-INF to '"
					+ contributionModel.getJarNameInRepository()
					+ "''s META-INF.runtime");
		} catch (IOException e) {
			log.error("copy from '"
					+ contributionModel.getJarNameInRepository()
					+ "''s META-INF to '"
					+ contributionModel.getJarNameInRepository()
					+ "''s META-INF.runtime has error,", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * 将当前运行版本的META_INF.runtime目录覆盖到新版本的META_INF.runtime目录
	 * 
	 * @param target
	 * @param shortName
	 * @param contributionModel
	 *            新版本的ecd配置
	 * @param contributionTmpDir
	 *            新版本的ecd解压目录
	 */
	private static void synchronizeMetaInfRuntimeFromCurrentVersion(
			TargetEnv target, String shortName,
			ContributionModel contributionModel, File contributionTmpDir) {
		// 获得当前运行的版本
		ContributionModel runningContributionModel = DeployInfoManager
				.findContribution(target, shortName,
						contributionModel.getName());
		// 如果当前没有运行的版本
		if (runningContributionModel == null) {
			// 覆盖主包的META-INF.runtime目录
			synchronizeMetaInfRuntimeFromMainVersion(target, shortName,
					contributionModel, contributionTmpDir);
			return;
		}
		// The repository directory is resolved with the running model's system flag, since the
		// running jar lives where that version was deployed.
		String eosHome = ServerContext.getInstance().getServerHome();
		String contributionRepositoryDir = SystemHelper.getInstance(eosHome)
				.getContributionsRepositoryDir(target, shortName,
						runningContributionModel.isSystem());
		// 旧版本的包名
		String runningContributionName = runningContributionModel
				.getJarNameInRepository();
		// 旧版本的包
		File runningContributionFile = new File(contributionRepositoryDir,
				runningContributionName);
		// If the running jar has no runtime directory, its configuration is taken as unmodified,
		// and the main version becomes the source instead.
		if (hasMetaInfRuntime(runningContributionFile)) {
			copyEntryToDir(runningContributionFile, META_INF_RUNTIME_DIR_NAME,
					new File(contributionTmpDir, META_INF_RUNTIME_DIR_NAME));
			log.info("copy from '"
					+ runningContributionName
					+ "''s META-INF.runtime to '"
					+ contributionModel.getJarNameInRepository()
					+ "''s META-INF.runtime");
		} else {// 如果旧版的ecd包中不存在META_INF.runtime目录
			synchronizeMetaInfRuntimeFromMainVersion(target, shortName,
					contributionModel, contributionTmpDir);
		}
	}

	/**
	 * Requires an already unzipped directory. Prefers the main jar's META-INF.runtime and falls
	 * back to its META-INF. If neither exists, or the main jar is missing, META-INF.runtime in the
	 * temporary directory is left untouched.
	 */
	private static void synchronizeMetaInfRuntimeFromMainVersion(
			TargetEnv target, String shortName,
			ContributionModel contributionModel, File contributionTmpDir) {
		if (!contributionTmpDir.isDirectory()) {
			throw new IllegalArgumentException("the path '"
					+ contributionTmpDir.getAbsolutePath()
					+ "' is not a directory.");
		}
		// The main jar name uses ContributionBuilder.getBigVersion of the model's current version,
		// not the full version string.
		String mainVersion = ContributionBuilder
				.getBigVersion(contributionModel.getCurrentVersion());
		String mainJarName = contributionModel.getName() + "_" + mainVersion
				+ ".jar";
		String eosHome = ServerContext.getInstance().getServerHome();
		String contributionRepositoryDir = SystemHelper.getInstance(eosHome)
				.getContributionsRepositoryDir(target, shortName,
						contributionModel.isSystem());
		File mainJar = new File(contributionRepositoryDir, mainJarName);
		if (mainJar == null || !mainJar.exists()) {
			log.error("cannot found contribution '" + contributionModel.getName()
					+ "' main version '" + mainJarName + "'.");
			return;
		}
		if (hasMetaInfRuntime(mainJar)) {
			log.info("copy from '" + contributionModel.getName() + "_"
					+ mainVersion + "''s META-INF.runtime to '"
					+ contributionModel.getCurrentVersion()
					+ "''s META-INF.runtime.");
			copyEntryToDir(mainJar, META_INF_RUNTIME_DIR_NAME, new File(
					contributionTmpDir, META_INF_RUNTIME_DIR_NAME));
		} else if (hasMetaInf(mainJar)) {
			log.info("copy from '" + contributionModel.getName() + "_"
					+ mainVersion + "''s META-INF to '"
					+ contributionModel.getCurrentVersion()
					+ "''s META-INF.runtime.");
			copyEntryToDir(mainJar, META_INF_DIR_NAME, new File(
					contributionTmpDir, META_INF_RUNTIME_DIR_NAME));
		}
	}

	/**
	 * Performs the reverse copy, from META-INF.runtime into META-INF, and removes META-INF.runtime
	 * in the finally block even when the copy fails. A copy failure is rethrown unchecked; a
	 * delete failure is only logged. The caller owns contributionTmpDir and must pass an unzipped
	 * directory.
	 */
	public static void copyMetaInfRuntimeToMetaInfAndDelete(
			File contributionTmpDir) {
		try {
			File metainf_runtime_dir = new File(contributionTmpDir,
					META_INF_RUNTIME_DIR_NAME);
			File metainf_dir = new File(contributionTmpDir, META_INF_DIR_NAME);
			FileUtil.copyDirectory(metainf_runtime_dir, metainf_dir, null);
			log.info("copy from '" + metainf_runtime_dir.getAbsolutePath()
					+ "' to '" + metainf_dir.getAbsolutePath() + "'.");
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			File metainfRuntime = new File(contributionTmpDir,
					META_INF_RUNTIME_DIR_NAME);
			try {
				FileUtil.deleteFile(new File(contributionTmpDir,
						META_INF_RUNTIME_DIR_NAME));
			} catch (IOException e) {
				log.error(
						"delete '" + metainfRuntime.getAbsolutePath()
								+ "' has error,", e);
			}
		}
	}

	/**
	 * The trailing slash matters: the prefix META-INF/ does not match META-INF.runtime/x.xml,
	 * whereas a bare META-INF would match both.
	 */
	private static boolean hasMetaInfRuntime(File jarFile) {
		return hasEntry(jarFile, META_INF_RUNTIME_DIR_NAME + "/");
	}

	private static boolean hasMetaInf(File jarFile) {
		return hasEntry(jarFile, META_INF_DIR_NAME + "/");
	}

	/**
	 * A null or missing file returns false without opening anything. Any entry whose name starts
	 * with the prefix counts, so a jar holding only files under the directory, with no separate
	 * directory entry, still matches. Failing to open the zip is rethrown unchecked, and the zip
	 * is closed in every case.
	 */
	private static boolean hasEntry(File jarFile, String entryName) {
		if (jarFile != null && jarFile.exists()) {
			ZipFile zipFile = null;
			try {
				zipFile = new ZipFile(jarFile);
				Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile
						.entries();
				ZipEntry entry = null;
				while (entries.hasMoreElements()) {
					entry = entries.nextElement();
					String name = entry.getName();
					if (name.startsWith(entryName)) {
						return true;
					}
				}
				return false;
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				if (zipFile != null) {
					try {
						zipFile.close();
					} catch (IOException e) {
						log.error("close zip file '" + jarFile + "',", e);
					}
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * 将srcJarFile.zip!/srcEntryName 复制到 targetDir.
	 * 
	 * @param srcJarFile
	 * @param srcEntryName
	 * @param targetDir
	 */
	private static void copyEntryToDir(File srcJarFile, String srcEntryName,
			File targetDir) {
		// Unzips the entire source jar, not just the requested entry, and then copies one
		// subdirectory out of it.
		File tmpDir = Utils.unzip(srcJarFile);
		try {
			// The target is deleted first, so files from its previous contents do not survive
			// alongside the copied ones.
			FileUtil.deleteFile(targetDir);
			FileUtil.copyDirectory(new File(tmpDir, srcEntryName), targetDir,
					null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (tmpDir != null) {
				try {
					FileUtil.deleteFile(tmpDir);
				} catch (IOException e) {
					log.error("delete dir '" + tmpDir + "' has error,", e);
				}
			}
		}
	}

	private static class Utils {
		/**
		 * Shared by every caller in the process; incrementAndGet gives each unzip its own suffix
		 * even under concurrent calls.
		 */
		private static AtomicLong COUNT = new AtomicLong(0);

		private static String getTempDirSuffix() {
			return String.valueOf(COUNT.incrementAndGet());
		}

		public static File unzip(File jarFile) {
			try {
				// The temporary directory is the jar path plus the counter; for example, the
				// seventh unzip of /repo/foo_1.2.jar goes to /repo/foo_1.2.jar7. The path returned
				// by EOSZipper.unZip is what gets wrapped as a File.
				return new File(EOSZipper.unZip(
						jarFile.getAbsolutePath(), jarFile.getAbsolutePath()
								+ getTempDirSuffix(), false));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public static void zip(File dir, File outputFile) {
			try {
				// Writes the directory's content to the output jar path; any failure is rethrown
				// unchecked, so callers skip their remaining steps.
				EOSZipper.zip(dir.getAbsolutePath(),
						outputFile.getAbsolutePath(), false);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

	}

}
