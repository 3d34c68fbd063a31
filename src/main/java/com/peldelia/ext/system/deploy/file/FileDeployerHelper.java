/*
 * Deploys a project's files into a local server home and then, if the server answers over RMI,
 * asks it to hot-reload what changed. deploy validates the ProjectDeployConfig and points the
 * EOS_HOME system property at the configured home. It then checks whether the server is running,
 * looks up its deploy service, and lets the caller's IFileDeployAction drive a
 * FileLocalDeployerImpl. The deployer's lists of new, updated and removed contributions and files
 * are pruned so no change is sent twice, then packed into a HotUpdateEvent for the service. The
 * static lastInitedEosHome is shared by deploy and resetEosHome; resetEosHome also clears the
 * system caches for a new home.
 */
package com.peldelia.ext.system.deploy.file;

import com.allavan.system.ServerContext;
import com.allavan.system.exception.FileDeployExeption;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.system.config.ServerConfig;
import com.peldelia.ext.system.embedded.EmbeddedSystemCache;
import com.peldelia.ext.system.helper.SystemHelper;
import com.peldelia.system.impl.deploy.DeployInfoManager;
import com.peldelia.system.impl.deploy.file.FileLocalDeployerImpl;
import com.peldelia.system.impl.deploy.file.HotUpdateEvent;
import com.peldelia.system.impl.rmi.IDeployRMIService;
import com.peldelia.system.impl.rmi.RemoteServiceFactory;

import java.util.List;

import javax.naming.OperationNotSupportedException;

/**
 * <p>
 * Description: 文件形式应用部署辅助类
 * </p>
 * 
 */
public class FileDeployerHelper {

	private static Logger log = LogFactory.getLogger(FileDeployerHelper.class);

	/**
	 * Home most recently written to EOS_HOME by either method. deploy compares against it so it
	 * can skip setting the property again for the same home.
	 */
	private static String lastInitedEosHome = null;

	/**
	 * <p>
	 * Description: 应用部署服务接口
	 * </p>
	 * 
	 * @param prjConfig
	 *            项目配置信息,不能为空
	 * @param action
	 *            部署执行接口,不能为空
	 * @exception IllegalArgumentException项目配置信息为空时抛出
	 * @exception OperationNotSupportedException试图以远程方式部署时抛出
	 * @exception IllegalArgumentException远程控制台端口号为0时抛出
	 * @exception IllegalArgumentException未指定应用名称时抛出
	 * @exception IllegalArgumentException项目主目录未设置时抛出
	 * @exception FileDeployExeption如果部署失败
	 */
	public static void deploy(ProjectDeployConfig prjConfig,
			IFileDeployAction action) throws Exception {
		if (prjConfig == null) {
			throw new IllegalArgumentException(
					"ProjectDeployConfig not input");
		}

		// 1、先判断服务器是否启动
		// 2、先部署文件
		// 3、热更新:根据部署的结果来热更新容器

		if ((prjConfig.getRemoteIP() != null)
				&& (prjConfig.getRemoteIP().length() > 0)) {

			// Any non-empty remote IP ends the call with an exception: a zero port is reported
			// first, otherwise remote deployment is refused outright.
			if (prjConfig.getRemotePort() == 0) {
				throw new IllegalArgumentException(
						"Remote admin port in ProjectDeployConfig not specified.");
			}
			throw new OperationNotSupportedException(
					"Remote Deploying files not supported in this version");
		} else if (prjConfig.getEosHome() != null
				&& prjConfig.getEosHome().trim().length() > 0) {
			// This branch is taken only for a non-blank eosHome. With no remote IP and a null or
			// blank eosHome, neither branch runs and deploy returns without deploying anything.
			String eosHome = prjConfig.getEosHome().trim();

			log.debug("prjConfig.getEosHome()=" + eosHome);

			if (eosHome == null || eosHome.trim().length() == 0) {
				throw new IllegalArgumentException(
						"eosHome in ProjectDeployConfig not specified");
				
			}
			// EOS_HOME is rewritten only when the home differs from the last one set. For example,
			// two calls with "/a" set it once, and a following call with "/b" sets it again.
			// Unlike resetEosHome, no caches are cleared here.
			if (lastInitedEosHome == null || (!(eosHome.equals(lastInitedEosHome)))) {
				System.setProperty("EOS_HOME", eosHome);
				lastInitedEosHome = eosHome;
				log.debug("Set lastInitedEosHome and system property(EOS_HOME)="
						+ eosHome);
			} 

			ServerContext context = ServerContext.getInstance();
			
			//获取应用信息
			String appName = prjConfig.getAppName();
			if (appName == null || appName.length() == 0) {
				throw new IllegalArgumentException(
						"appName in ProjectDeployConfig not specified");
			}
			if (prjConfig.getProjectDir() == null) {
				throw new IllegalArgumentException(
						"projectDir in ProjectDeployConfig not specified");
			}

			// 判断服务器是否启动
			boolean isActive = true;
			// A stopped server is not an error: files are still deployed below, and only the hot
			// update is skipped.
			if (!SystemHelper.getInstance(eosHome).isRunning()) {
				isActive = false;
				log.debug("Server is not running.");
			} else {
				log.debug("Server is running");
			}

			// 获得服务器RMI接口
			IDeployRMIService rmi = null;
			if (isActive) {
				String ip = context.getLocalIP();
				int port = context.getAdminPort();
				try {
					log.debug("Try to get deployService from " + ip + ":"
							+ port);
					// First try the context's local IP at its admin port; on failure, retry once
					// on the loopback address with the same port.
					rmi = RemoteServiceFactory.getDeployService(ip, port);
					log.debug("Got deployService");
				} catch (Exception e) {
					log.debug(e.getMessage());
					ip = "127.0.0.1";
					try {
						log
								.debug("Try to get deployService from " + ip
										+ ":" + port);
						rmi = RemoteServiceFactory.getDeployService(ip, context
								.getAdminPort());
						log.debug("Got deployService");
					} catch (Exception e1) {
						// Both lookups failed, so the server is treated as inactive and rmi stays
						// null. Because isActive is now false, the method returns before the
						// hot-update call.
						isActive = false;
						log.debug("Server is not active. " + e1.getMessage());
					}
				}
			}

			if (isActive) {
				log.debug("Server is active");
			} else {
				log.debug("Server is not active");
			}
			if (rmi != null) {
				log.debug("Obtain RMI interface " + rmi);
			}

			// 部署文件
			FileLocalDeployerImpl deployer = new FileLocalDeployerImpl(
					prjConfig);

			// A failing action is logged and rethrown as FileDeployExeption, so no hot update is
			// sent.
			try {
				action.execute(deployer);
			} catch (Exception e) {
				log.error(e);
				throw new FileDeployExeption("Fails to deploy files. ", e);
			}

			// 没有部署文件 或者 查看是否需要热更新
			if (!isActive || !deployer.needReloadContributons()) {
				// Reached after a successful file deploy when the server is inactive or the
				// deployer reports nothing to reload; no event is sent.
				log.debug("Does not need hot update.");
				return;
			} else {
				log.debug("Need hot update");
			}

			// 提取要更新的元素
			List<String> newContributions = deployer
					.getNewContributionFolders();
			List<String> updatedContributions = deployer
					.getUpdatedContributionFolders();
			List<String> removedContributions = deployer
					.getRemovedContributionFolders();
			List<String> updatedFiles = deployer.getUpdatedFilePaths();
			List<String> removedFiles = deployer.getRemovedFilePaths();

			// 过滤掉不需要的元素：多于10个文件的变化或新增的贡献
			if (newContributions != null && newContributions.size() > 0) {
				// A newly loaded contribution brings all its files with it, so updated files under
				// that folder are dropped. Matching on folder plus "/" keeps "con" from claiming
				// files of "con2". The loops run backwards so removing by index does not skip
				// elements.
				for (int i = newContributions.size() - 1; i >= 0; i--) {
					String conFolder = newContributions.get(i);
					for (int j = updatedFiles.size() - 1; j >= 0; j--) {
						if (updatedFiles.get(j).startsWith(conFolder + "/")) {
							updatedFiles.remove(j);
						}
					}
				}

			}
			if (updatedContributions != null && updatedContributions.size() > 0) {
				for (int i = updatedContributions.size() - 1; i >= 0; i--) {
					String conFolder = updatedContributions.get(i);
					int count = deployer
							.getContributionDeployedFilesCount(conFolder);
					// An updated contribution with 1 to 10 deployed files is sent file by file: it
					// leaves the list and its files stay, so a count of 3 keeps 3 entries in
					// updatedFiles. With 0 or more than 10, the whole contribution is reloaded
					// instead: a count of 25 keeps the folder and strips its files from
					// updatedFiles.
					if (count > 0 && count <= 10) {
						updatedContributions.remove(i);
					} else {
						// 整个贡献将被更新，去掉其中单独的文件
						for (int j = updatedFiles.size() - 1; j >= 0; j--) {
							if (updatedFiles.get(j)
									.startsWith(conFolder + "/")) {
								updatedFiles.remove(j);
							}
						}
					}
				}
			}

			// 去掉属于被删除贡献的删除文件
			if (removedContributions != null && removedContributions.size() > 0) {
				// Files inside a removed contribution go away with it, so they are not also listed
				// as single removals.
				for (int i = removedContributions.size() - 1; i >= 0; i--) {
					String conFolder = removedContributions.get(i);
					for (int j = removedFiles.size() - 1; j >= 0; j--) {
						if (removedFiles.get(j).startsWith(conFolder + "/")) {
							removedFiles.remove(j);
						}
					}
				}
			}

			if (newContributions.size() > 0) {
				log
						.debug("Begin to call load new contributions HotUpdate interface of remote server "
								+ context.getLocalIP()
								+ ":"
								+ context.getAdminPort());
				for (String path : newContributions) {
					log.debug(path);
				}
			}
			if (updatedContributions.size() > 0) {
				log
						.debug("Begin to call load updated contributions HotUpdate interface of remote server "
								+ context.getLocalIP()
								+ ":"
								+ context.getAdminPort());
				for (String path : updatedContributions) {
					log.debug(path);
				}
			}
			if (removedContributions.size() > 0) {
				log
						.debug("Begin to call unload contributions HotUpdate interface of remote server "
								+ context.getLocalIP()
								+ ":"
								+ context.getAdminPort());
				for (String path : removedContributions) {
					log.debug(path);
				}
			}
			if (updatedFiles.size() > 0) {
				log
						.debug("Begin to call load resources HotUpdate interface of remote server "
								+ context.getLocalIP()
								+ ":"
								+ context.getAdminPort());
				for (String path : updatedFiles) {
					log.debug(path);
				}
			}
			if (removedFiles.size() > 0) {
				log
						.debug("Begin to call unload resources HotUpdate interface of remote server "
								+ context.getLocalIP()
								+ ":"
								+ context.getAdminPort());
				for (String path : removedFiles) {
					log.debug(path);
				}
			}

			// 调用服务器热更新接口
			HotUpdateEvent event = new HotUpdateEvent(prjConfig.getAppName());
			// The event carries the pruned lists, so each change reaches the server once, either
			// as a contribution or as a single file.
			event.setNewContributions(newContributions);
			event.setUpdatedContributions(updatedContributions);
			event.setRemovedContributions(removedContributions);
			event.setUpdatedFiles(updatedFiles);
			event.setRemovedFiles(removedFiles);
			try {
				log.debug("Begin to call hotUpdate interface of remote server "
						+ context.getLocalIP() + ":" + context.getAdminPort());
				// rmi is non-null here, because isActive stays true only after a successful
				// lookup.
				rmi.hotUpdate(event);
				log
						.debug("Finished calling hotUpdate interface of remote server "
								+ context.getLocalIP()
								+ ":"
								+ context.getAdminPort());
			} catch (Throwable e) {
				// Catching Throwable means errors from the remote call, not just exceptions, are
				// reported as FileDeployExeption.
				throw new FileDeployExeption("Fails to call hotUpdate interface. ", e);
			}
		}
	}

	/**
	 * <p>
	 * Description: 清空上一次该方法所初始化的资源
	 * </p>
	 * 
	 * @param eosHome
	 */
	public static void resetEosHome(String eosHome) {
		try {
			// clear cache first
			log.debug("resetEosHome " + eosHome);
			// Sets EOS_HOME first, then clears the embedded-system cache, server context, server
			// config and deploy-info cache in that order. A failure in any step is only logged and
			// skips the clears after it.
			System.setProperty("EOS_HOME", eosHome);
			EmbeddedSystemCache.clear();
			// reset server context
			ServerContext.clear();
			ServerConfig.clear();
			DeployInfoManager.clearCache();

		} catch (Exception e) {
			log.error("Domain init fails", e);
		}
		// Recorded even if clearing failed, so a later deploy with the same home leaves EOS_HOME
		// as it is.
		lastInitedEosHome = eosHome;
		log.debug("Set lastInitedEosHome and system property(EOS_HOME)="
				+ eosHome);
	}
}
