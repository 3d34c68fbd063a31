/*
 * Starts and stops the server's system service through a singleton created on first use. The
 * constructor loads the logging configuration and registers lifecycle listeners: the license
 * start-up listener in every case, plus either the classes named in the server configuration
 * (standalone) or the domain service (embedded). start() resets the context, checks product
 * family, license, server type and free ports, then fires "start" to the listeners. For managed
 * servers it also notifies the admin server, checks clock skew across the group and compares
 * versions, before cleaning temp and leftover directories and holding a lock file open. stop()
 * notifies the admin, fires "stop" and releases the lock, and the isStarted flag makes repeated
 * start or stop calls return at once.
 */
package com.peldelia.ext.system.service;

import com.allavan.system.ILifecycleListener;
import com.allavan.system.LifecycleSupport;
import com.allavan.system.ServerContext;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.domain.mbean.DomainModel;
import com.allavan.system.exception.LifecycleException;
import com.allavan.system.exception.RemoteConnectException;
import com.allavan.system.group.mbean.GroupModel;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.server.mbean.ServerModel;
import com.peldelia.ext.common.l7e.Imprimatur;
import com.peldelia.ext.common.l7e.ImprimaturMgr;
import com.peldelia.ext.common.l7e.ImprimaturStartUpListener;
import com.peldelia.ext.system.config.ServerConfig;
import com.peldelia.ext.system.config.ServiceListenerConfig;
import com.peldelia.ext.system.config.SupportInfo;
import com.peldelia.ext.system.embedded.EmbeddedSystemCache;
import com.peldelia.ext.system.helper.DomainHelper;
import com.peldelia.ext.system.helper.FileHelper;
import com.peldelia.ext.system.helper.SystemHelper;
import com.peldelia.system.impl.deploy.DeployInfoManager;
import com.peldelia.system.impl.deploy.DomainManager;
import com.peldelia.system.impl.deploy.client.DeployClient;
import com.peldelia.system.impl.deploy.client.DeployClientFactory;
import com.peldelia.system.impl.deploy.client.JBossClient;
import com.peldelia.system.impl.deploy.client.TomcatClient;
import com.peldelia.system.impl.rmi.IDeployRMIService;
import com.peldelia.system.impl.rmi.IDomainRMIService;
import com.peldelia.system.impl.rmi.RemoteServiceFactory;
import com.peldelia.system.impl.service.DomainService;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * EOS规范启动逻辑
 */
public class SystemService extends LifecycleSupport {
	private static Logger log = LogFactory.getLogger(SystemService.class);

	/**
	 * Created by the first getInstance call and returned unchanged by every later call.
	 */
	private static SystemService instance = null;

	/**
	 * Kept open on the lock file from the end of start until stop closes it in its finally block.
	 */
	private static FileInputStream lockStream = null;

	private boolean isStarted = false;

	/**
	 * Set only in the constructor; start uses it to choose between exiting the process and
	 * throwing on license failures.
	 */
	private boolean isEmbedded = false;

	/**
	 * Set once the admin server has been reached, so a later start does not send another start
	 * notification; stop resets it.
	 */
	private boolean connectedToAdminServer = false;
	
	// PRIVATE constructor
	private SystemService() {
		String eos_home = EmbeddedSystemCache.getInstance().getServerHome();
		LogFactory.register(eos_home + "/config/log4j_eos.xml");

		addLifecycleListener(ImprimaturStartUpListener.getInstance());
		if (!EmbeddedSystemCache.getInstance().isEmbedded()) { // 非嵌入式启动
			ServerConfig config = ServerConfig.getInstance();
			List<ServiceListenerConfig> listeners = config.getListeners();
			if (listeners != null && listeners.size() > 0) {
				for (ServiceListenerConfig listener : listeners) {
					try {
						// Each configured listener is loaded by class name and built with its
						// no-argument constructor; a failure is logged and skipped, so the
						// remaining listeners still register.
						Class clz = Class.forName(listener.getClassName());
						addLifecycleListener((ILifecycleListener) clz.newInstance());
					} catch (Exception e) {
						log.error(e);
					}
				}
			}
		} else {
			addLifecycleListener(DomainService.getInstance());
			this.isEmbedded = true;
		}
	}

	public static SystemService getInstance() {
		if (instance == null) {
			instance = new SystemService();
		}
		return instance;
	}

	public void start() throws LifecycleException {
		if (isStarted) {
			return;
		}
		log.info("Begin to start EOS system service");

		// Both are cleared before getInstance, so the context used below is obtained afresh for
		// this start, which matters when the service is started again after stop.
		ServerContext.clear();
		ServerConfig.clear();

		ServerContext context = null;
		try {
			context = ServerContext.getInstance();
		} catch (Exception e) {
			throw new LifecycleException(e);
		}
	
		if (context.getLocalIP().equals("127.0.0.1")) {
			log.warn("Using 127.0.0.1 as local IP address. " +
					"This may cause network related administrative operations are not available from other machines.");
		}

		SupportInfo info = null;
		try {
			info = SupportInfo.getInstance();
		} catch (Exception e) {
			log.error(e);
			throw new LifecycleException("Fails to get supported application type info, make sure that config/supports.data is not damaged", e);
		}

		// In standalone mode license problems print a banner to standard output and end the
		// process with status 1, whereas the embedded branch throws LifecycleException instead.
		if (!this.isEmbedded) { // 非嵌入式启动
			// 验证是否支持当前产品系列
			if (!info.isSupportedProductFamily(context.getProductFamily())) {
				licenseError("Unsupported production family " + context.getProductFamily());
				System.exit(1);
			}

			Imprimatur imprimatur = ImprimaturMgr.getImprimatur();
			if (imprimatur == null) {
				licenseError("!!!  Invalid license for " + context.getProductFamily());
				System.exit(1);
			}

			String realProductFamily = imprimatur.getProductFamily();
			if (!realProductFamily.equals(context.getProductFamily())) {
				licenseError("!!!  Invalid license for " + context.getProductFamily());
				System.exit(1);
			}
			// A standalone server must not run on an embedded license; the embedded branch below
			// requires the opposite.
			if (imprimatur.isEmbed()) {
				licenseError("!!!  Invalid license for " + context.getProductFamily());
				System.exit(1);
			}

			String serverType = context.getAppServerType();
			String version = context.getAppServerVersion();
			// Both the server type and its version must be listed as supported.
			if (!info.isSupportedServerType(serverType)
					|| !info.isSupportedServerVersion(serverType, version)) {
				throw new LifecycleException("Unsupported application type " + serverType + version);
			}

			// check Ports
			{
				// Port checking runs unless the UNIT_TEST system property parses as true; an
				// absent or any other value keeps the check.
				boolean isUnitTest = false;
				String isUnitTestStr = System.getProperty("UNIT_TEST");
				Map<String, Integer> portsMap = null;
				if (isUnitTestStr != null) {
					isUnitTest = Boolean.parseBoolean(isUnitTestStr);
				}
				if (!isUnitTest) {
					DeployClient client = DeployClientFactory.getDeployClient(serverType, false);
					try {
						portsMap = client.findAppServerPorts();
					} catch (Exception e) {
						throw new LifecycleException(e);
					}
					if (portsMap != null) {
						Set<String> portNames = portsMap.keySet();
						for (String portName : portNames) {
							int port = portsMap.get(portName);
							ServerSocket sc = null;
							try {
								log.debug("check " + portName + " port " + port);
								// Binding a socket and closing it at once probes whether the port
								// is free; any bind failure is reported as the port being in use
								// and aborts start.
								sc = new ServerSocket(port);
								sc.close();
							} catch (Exception e) {
								throw new LifecycleException(portName + " port " + port + " has already been used. ", e);
							}
						}
					}
				}
			}
		} else { // 嵌入式启动
			// 验证是否支持当前产品系列
			if (!info.isSupportedProductFamily(context.getProductFamily())) {
				throw new LifecycleException("Unsupported production family " + context.getProductFamily());
			}

			// 验证当前的License是否合法
			Imprimatur imprimatur = ImprimaturMgr.getImprimatur();
			if (imprimatur == null) {
				throw new LifecycleException("$$$$$$$$$$$$$$$$  License Error $$$$$$$$$$$$$$$$\n"
						+ "!!!  Invalid license for " + context.getProductFamily()
						+ "\n$$$$$$$$$$$$$$$$  License Error $$$$$$$$$$$$$$$$");
			}
			String realProductFamily = imprimatur.getProductFamily();
			if (!realProductFamily.equals(context.getProductFamily())) {
				throw new LifecycleException("$$$$$$$$$$$$$$$$  License Error $$$$$$$$$$$$$$$$\n"
						+ "!!!  Invalid license for " + context.getProductFamily()
						+ "\n$$$$$$$$$$$$$$$$  License Error $$$$$$$$$$$$$$$$");
			}
			if (!imprimatur.isEmbed()) { // 非嵌入式的license
				throw new LifecycleException("$$$$$$$$$$$$$$$$  License Error $$$$$$$$$$$$$$$$\n"
						+ "!!!  Invalid license for embedded " + context.getProductFamily()
						+ "\n$$$$$$$$$$$$$$$$  License Error $$$$$$$$$$$$$$$$");
			}
		}

		try {// 触发所有监听器的启动事件
			// Listeners run only after every check above has passed, and any listener failure
			// aborts start.
			fireLifecycleEvent("start", context);
		} catch (Exception e) {
			log.error(e);
			throw new LifecycleException(e);
		}

		// notify admin server
		if (!this.isEmbedded) {
			// Startup mode 2 takes the managed-server paths; the final log treats mode 1 as the
			// admin server.
			if (!this.connectedToAdminServer && context.getStartupMode() == 2) {
				IDomainRMIService deployer = null;
				try {
					deployer = RemoteServiceFactory.getDomainService();
					this.connectedToAdminServer = true;
				} catch (RemoteConnectException e) {
					// An unreachable admin server is not fatal; marking it inactive also makes
					// stop skip its stop notification.
					DomainManager.setAdminServerActive(false);
					log.warn(e.getMessage());
				}

				if (this.connectedToAdminServer) {
					ServerModel currentServer = DomainManager.getCurrentServer();

					try {
						// The admin server answers with the domain model, which replaces the local
						// copy and is persisted for this managed server.
						DomainModel domain = deployer.serverStartNotify(currentServer);
						DomainManager.updateDomain(domain);

						DomainManager.domainPersist4ManagedServer();
					} catch (Exception e) {
						throw new LifecycleException(e);
					}
				}
			}

			//　检查是否同組内Ｅｏｓ之间系统时间相差过大
			String serverName = context.getServerName();
			// Every other server in the same group is asked for its current time to detect clock
			// skew.
			ServerModel server = DomainManager.getServer(serverName);
			String groupName = server.getGroupName(); //当前server所在的组
			if (groupName != null) {
				GroupModel group = DomainManager.getGroup(groupName);
				if (group != null) {
					for (ServerModel sv : group.getServers()) {
						if (sv.getName().equals(serverName)) {
							continue;
						}
						long remoteTime = 0;
						try {
							IDeployRMIService rmi = RemoteServiceFactory.getDeployService(sv.getIp(), sv.getAdminPort());
							remoteTime = rmi.getCurrentTime();
							long diff = Math.abs(System.currentTimeMillis() - remoteTime);
							// Only a difference above 2000 ms warns; for example 5300 ms is
							// reported as 5 seconds because the division truncates.
							if (diff > 2000) {
								log.warn("Inconsistent systems' clock in group. "
										+ sv.getName() + "'s system clock is not the same with " + server.getName() + "'s. " 
										+ "The difference is " + (int) (diff/1000) + " seconds");
							}
						} catch (Exception e) {
							// An unreachable peer only produces a warning and the loop continues
							// with the next server.
							log.warn("can't connected with " + sv + " at port " + sv.getAdminPort());
						}
					}
				}
			}
		}

		if (context.getBuildDate() != null) {
			log.info("EOS Server version " + context.getEosVersion()
					+ "  Build No: " + context.getBuildNo() + " (" + context.getBuildFullNo() + ")"
					+ "  Build date: " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(context.getBuildDate()));
		}

		// 验证本地EOS版本与管理控制台EOS是否一致
		if (context.getStartupMode() == 2) {
			IDomainRMIService deployer = null;
			try {
				deployer = RemoteServiceFactory.getDomainService();
			} catch (Exception e) {
				log.debug("Can not connected to admin server.");
			}
			if (deployer != null) {
				try {
					String versionOfAdmin = deployer.getEOSServerVersion();
					String versionOfMine = context.getEosVersion();
					if(!isMatched(versionOfAdmin, versionOfMine)){
						log.warn("!! Managed server's version " + versionOfMine 
								+ " is not match the admin server's version " + versionOfAdmin + "!"
								+ "\n"
								+ "There may be some incompatible problems when deploying application or configuring application!");
					}
				} catch (RemoteException e) {
					log.debug(e);
				}
			}
		}

		String serverHome = context.getServerHome();
		// The marker file triggers a one-time cleanup: each temp directory is removed, recreated
		// empty, and the marker is deleted afterwards.
		File patchFlgFile = new File(serverHome + "/.upgraded");

		if (patchFlgFile.exists()) {
			File appWorkTempDir = null;

			if (context.isEmbedded()) {
				appWorkTempDir = new File(EmbeddedSystemCache.getInstance().getServerWorkDir() + "/temp");

				if (appWorkTempDir.exists()) {
					FileHelper.rmdirCascade(appWorkTempDir);
					appWorkTempDir.mkdirs();
					log.debug("Clean " + appWorkTempDir + "'s temporary files after patched.");
				}
			} else {
				// In standalone mode every runtime application's working directory gets its temp
				// folder cleaned.
				List<ApplicationModel> apps = DeployInfoManager.getRuntimeServerApplications(false);

				for (ApplicationModel app : apps) {
					appWorkTempDir = new File(SystemHelper.getInstance().getAppWorkingDir(app.getName()) + "/temp");

					if (appWorkTempDir.exists()) {
						FileHelper.rmdirCascade(appWorkTempDir);
						appWorkTempDir.mkdirs();
						log.debug("Clean " + appWorkTempDir + "'s temporary files after patched.");
					}
				}
			}
			patchFlgFile.delete();
		}

		if (!ServerContext.getInstance().isEmbedded()) {
			String appServerType = context.getAppServerType();

			// Only tomcat and jboss get leftover application directories cleaned; other server
			// types skip this step.
			if (appServerType.equals("tomcat")) {
				TomcatClient client = (TomcatClient) DeployClientFactory.getDeployClient(appServerType);
				client.cleanCorpseAppDirs();
			} else if (context.getAppServerType().equals("jboss")) {
				JBossClient client = (JBossClient) DeployClientFactory.getDeployClient(appServerType);
				client.cleanCorpseAppDirs();
			}
		}

		// The lock file is created if missing and then held open until stop; failures here are
		// only logged, so start still completes.
		File lockFile = SystemHelper.getInstance().getEOSLockFile();
		if (!lockFile.exists()) {
			try {
				lockFile.createNewFile();
			} catch (Exception e) {
				log.error("Fails to create eos.lock file", e);
			}
		}
		if (lockFile.exists()) {
			try {
				lockStream = new FileInputStream(lockFile);
			} catch (Exception e) {
				log.error(e);
			}
		}

		// Set only after every step has succeeded, so an exception anywhere earlier leaves the
		// service unstarted and start can be called again.
		this.isStarted = true;
		log.info("EOS system service started successfully");

		if (!this.isEmbedded) {
			if (context.getStartupMode() == 1) {
				log.info("EOS Server run as admin server " );
			} else {
				ServerModel server = DomainManager.getCurrentServer();
				// A managed server with no group name is reported as standalone.
				if (server.getGroupName() == null) {
					log.info("EOS Server run as standalone managed server [" + server.getName() + "]");
				} else {
					log.info("EOS Server run as managed server [" + server.getName() + "] in group [" + server.getGroupName() + "]");
				}
			}
		}
	}

	/**
	 * Stopping is skipped unless start completed; the admin notification is sent only for managed
	 * servers whose admin server was reachable.
	 */
	public void stop() throws LifecycleException {
		if (!this.isStarted) {
			return;
		}
		ServerContext context = null;
		try {
			context = ServerContext.getInstance();
			if (context.getStartupMode() == 2 
					&& DomainManager.isAdminServerActive()) {
				DomainHelper.serverStopNotifyToAdmin();
			}
			fireLifecycleEvent("stop", context);
		} catch (Exception e) {
			// The flag is cleared even when stopping fails, so a later stop returns at once. The
			// lock stream and lock file are therefore released in either case.
			this.isStarted = false;
			log.error(e);
			throw new LifecycleException(e);
		} finally {
			try {
				if (lockStream != null) {
					lockStream.close();
				}
			} catch (Exception e) {
				log.error(e);
			}
			// The lock file is deleted in the finally block whether or not stopping succeeded.
			SystemHelper.getInstance().getEOSLockFile().delete();
		}

		// These steps run only when stopping succeeded, since the catch block rethrows.
		this.connectedToAdminServer = false;
		this.isStarted = false;
		LogFactory.unRegister();
		log.info("EOS system service stoped");
	}

	public boolean isStarted() {
		return this.isStarted;
	}

	private static boolean isMatched(String versionAdmin, String versionManaged){
		StringTokenizer adminTokens = new StringTokenizer(versionAdmin, ".");
		int i = 0;
		String[] adminVersions = new String[3];
		while (adminTokens.hasMoreTokens() && i < 3) {
			adminVersions[i++] = adminTokens.nextToken();
		}
		StringTokenizer managedTokens = new StringTokenizer(versionManaged, ".");
		i = 0;
		String[] managedVersions = new String[3];
		while (managedTokens.hasMoreTokens() && i < 3) {
			managedVersions[i++] = managedTokens.nextToken();
		}
		boolean matched = true;
		for (int j = 0; j < 3; j++) {
			if(adminVersions[j] == null && managedVersions[j] != null){
				matched = false;
				break;
			}
			if(adminVersions[j] != null && managedVersions[j] == null){
				matched = false;
				break;
			}
			if(adminVersions[j] != null && !adminVersions[j].equals(managedVersions[j])){
				matched = false;
				break;
			}
		}
		return matched;
	}

	/**
	 * Writes to standard output rather than the logger, because the calling branch ends the
	 * process right after.
	 */
	private static void licenseError(String message) {
		System.out.println("$$$$$$$$$$$$$$$$  License Error $$$$$$$$$$$$$$$$");
		System.out.println(message);
		System.out.println("$$$$$$$$$$$$$$$$  License Error $$$$$$$$$$$$$$$$");
	}
}
