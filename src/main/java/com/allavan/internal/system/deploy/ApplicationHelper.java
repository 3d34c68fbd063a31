/*
 * Deploys contribution packages offline into the war directory and the server's working area,
 * while the two remote operations always throw RemoteConnectException. deployOffline initialises
 * the embedded deployer helper with the war path before choosing a branch. Packages not ending in
 * .jar go through the helper's ECD deployment. A .jar is deployed into the working directory of
 * the "default" application, added to that application's model, and the model is then passed to
 * DeployInfoManager.
 */
package com.allavan.internal.system.deploy;

import com.allavan.internal.system.deploy.mbean.ApplicationMBean;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.exception.RemoteConnectException;
import com.peldelia.ext.system.embedded.EmbeddedContributionDeployerHelper;
import com.peldelia.ext.system.embedded.EmbeddedSystemCache;
import com.peldelia.ext.system.helper.SystemHelper;
import com.peldelia.system.impl.deploy.ContributionDeployerHelper;
import com.peldelia.system.impl.deploy.DeployInfoManager;

import java.io.File;

/**
 * 应用部署：离线部署构件包到本应用；与管理服务器之间的配置同步需要域的管理服务器，运行时连不到管理服务器
 */
public class ApplicationHelper {

	/**
	 * 把构件包（.ecd、.epd、.jar）离线部署到war目录和服务器主目录下的工作目录
	 * 
	 * @param warPath war目录
	 * @param externalAppConfigDir 外置配置目录，没有时为null（构件配置随构件部署到工作目录）
	 * @param filePath 构件包
	 * @param isSystem 是否系统构件
	 */
	public static void deployOffline(String warPath, String externalAppConfigDir, String filePath, boolean isSystem)
			throws Exception {
		EmbeddedContributionDeployerHelper helper = EmbeddedContributionDeployerHelper.getInstance();
		helper.init(warPath);
		// The extension test ignores case, so "LIB.JAR" takes the jar branch; anything else, such
		// as .ecd or .epd, goes to deployEcdOffline.
		if (!filePath.toLowerCase().endsWith(".jar")) {
			helper.deployEcdOffline(filePath, isSystem);
			return;
		}
		// 单个构件包：部署为一个构件，并加入default应用
		String appWorkingDir = SystemHelper.getInstanceIgnorError(EmbeddedSystemCache.getInstance().getServerHome())
				.getAppWorkingDir("default");
		ApplicationModel app = com.peldelia.ext.system.helper.ApplicationHelper.findApplication("default");
		// ApplicationModel keys contributions by name, so this replaces any contribution of the
		// same name already in the default application.
		app.addContribution(ContributionDeployerHelper.deployContributionJarOffline(filePath, isSystem, appWorkingDir, warPath));
		DeployInfoManager.updateRuntimeServerApplication(app);
	}

	/**
	 * Always throws, naming the address and application in the message; no MBean is ever returned.
	 */
	public static ApplicationMBean getApplicationMBean(String ip, int port, String appName) throws RemoteConnectException {
		throw new RemoteConnectException("No domain admin server is reachable: " + ip + ":" + port + "/" + appName);
	}

	public static void download(String ip, int httpPort, String appName, String path, String includes,
			String excludes, File toDir) throws RemoteConnectException {
		throw new RemoteConnectException("No domain admin server is reachable: " + ip + ":" + httpPort + "/" + appName);
	}
}
