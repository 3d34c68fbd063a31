/*
 * Boots and tears down the runtime core of a web application from its servlet context.
 * initContextBasicInfo resolves the IP, ports, server home and work directory from several
 * sources. It takes values first from an external startup.conf, then from web.xml init parameters,
 * then from WEB-INF/.run, and last from generated defaults. It checks those values, then seeds
 * EmbeddedConfig, ServerContext and ApplicationContext, copies default configuration outward and
 * deploys queued contributions. persistBasicInfo later writes the resolved values back to
 * startup.conf and .run, so the next start reads them again. The remaining methods register the
 * runtime MBean, start and stop SystemService and pull group configuration from the admin server.
 */
package com.peldelia.runtime.core.impl;

import com.allavan.internal.system.IServerTypeAware;
import com.allavan.internal.system.ServerTypeAwareManager;
import com.allavan.internal.system.deploy.ApplicationHelper;
import com.allavan.internal.system.deploy.mbean.ApplicationMBean;
import com.allavan.internal.system.domain.DomainManager;
import com.allavan.internal.system.domain.DomainModel;
import com.allavan.internal.system.domain.ServerModel;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.ConstantsUtil;
import com.allavan.system.exception.LifecycleException;
import com.allavan.system.ServerContext;
import com.allavan.system.exception.EOSRuntimeException;
import com.allavan.system.logging.Logger;
import com.allavan.system.management.ObjectNameFactory;
import com.allavan.system.utility.FileUtil;
import com.allavan.system.utility.FilenameUtil;
import com.allavan.system.utility.NetUtil;
import com.allavan.system.utility.StringUtil;
import com.peldelia.ext.runtime.core.ExceptionConstant;
import com.peldelia.ext.system.embedded.EmbeddedConfig;
import com.peldelia.ext.system.embedded.EmbeddedSystemCache;
import com.peldelia.ext.system.management.LocalMBeanServerFactory;
import com.peldelia.ext.system.service.SystemService;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletContext;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Level;

/**
 * Provide helper methods for runtime-core.
 * 
 */
public class RuntimeCoreHelper {

	/**
	 * Shared by all static helpers; messages from early boot steps go to System.out instead, since
	 * those steps run before or around logger configuration.
	 */
	private static Logger logger = TraceLoggerFactory.getLogger(RuntimeCoreHelper.class);

	/**
	 * Held statically so any code can reach the servlet context later; both init methods overwrite
	 * it on every call.
	 */
	private static ServletContext servletContext = null;

	/**
	 * Register TraceLog Configuration<br/>
	 * The configuration file should be "log4j-trace.xml" in the application config directory.
	 */
	public static void registerTraceLogConfig() {

		// Depends on ApplicationContext already knowing its config path, so this should run after
		// the context info has been written.
		String appConfigPath = ApplicationContext.getInstance().getApplicationConfigPath();
		String traceFileName = "log4j-trace.xml";
		try {
			File file = new File(appConfigPath, traceFileName);
			// A missing file is not an error: the method then does nothing and trace logging keeps
			// its existing configuration.
			if (file.exists() && file.isFile()) {
				TraceLoggerFactory.register(file.getAbsolutePath());
			}
		} catch (Exception e) {
			// Failed to register TraceLog Configuration
			System.out.println("[EOS_MSG]TraceLogger register exception.");
		}

	}

	/**
	 * Last part of the object name used by both register and unregister, so the two always address
	 * the same MBean for a given application name.
	 */
	private static String RUNTIME_MBEAN_NAME = "RuntimeMBean";

	/**
	 * Register runtime mbean in current jvm.
	 */
	public static void registerRuntimeMBean() {
		try {
			// The object name includes the application name, so this must run after the
			// ApplicationContext has been filled; otherwise the MBean is registered under a name
			// built from an unset value.
			MBeanServer localMbs = LocalMBeanServerFactory.getLocalMBeanServer();

			String appName = ApplicationContext.getInstance().getAppName();
			ObjectName name = ObjectNameFactory.buildObjectName("management", appName, RUNTIME_MBEAN_NAME);
			// Checking first makes repeated calls harmless: a second call only logs at trace level
			// instead of failing with an already-registered error.
			if (!localMbs.isRegistered(name)) {
				localMbs.registerMBean(new com.allavan.runtime.core.mbean.Runtime(), name);

				if (logger.isTraceEnabled()) {
					logger.trace("Register RuntimeMBean success");
				}
			} else {
				if (logger.isTraceEnabled()) {
					logger.trace("The RuntimeMBean has been already registed.");
				}
			}
		} catch (Exception e) {
			// Any failure, including building the name, is logged and swallowed, so startup
			// continues without the management bean.
			logger.error("Register RuntimeMBean error.", e);
		}
	}

	/**
	 * Unregister runtime mbean in current jvm.
	 */
	public static void unregisterRuntimeMBean() {
		try {
			MBeanServer localMbs = LocalMBeanServerFactory.getLocalMBeanServer();

			String appName = ApplicationContext.getInstance().getAppName();
			ObjectName name = ObjectNameFactory.buildObjectName("management", appName, RUNTIME_MBEAN_NAME);
			// Mirrors registerRuntimeMBean: if nothing is registered under the name, the call only
			// logs, so it can run during shutdown even when registration failed.
			if (localMbs.isRegistered(name)) {
				localMbs.unregisterMBean(name);

				if (logger.isTraceEnabled()) {
					logger.trace("Unregister RuntimeMBean success");
				}
			} else {
				if (logger.isTraceEnabled()) {
					logger.trace("The RuntimeMBean has been already unregister.");
				}
			}
		} catch (Exception e) {
			logger.error("Unregister RuntimeMBean error.", e);
		}
	}

	/**
	 * Config the trace log level to INFO for this application.
	 */
	public static void configTraceLogToInfoLevel() {
		TraceLoggerFactory.setLevel(Level.INFO);
	}

	/**
	 * Init the basic information of ApplicationContext: war and ear paths, web context path and
	 * application name.
	 * @param context
	 */
	public static void initBasicApplicationContext(ServletContext context) {
		// Stored before the context info is written, so getServletContext works even if writing
		// the fields then fails.
		setServletContext(context);
		try {
			// A reflection failure comes back as PrivilegedActionException and is rethrown
			// unchecked, so the caller cannot continue with a half-filled ApplicationContext.
			writeApplicationContextInfo(new PathUtil(context));
		} catch (PrivilegedActionException e) {
			throw new EOSRuntimeException(e);
		}
	}

	/**
	 * Write the war and ear paths, the web context path and the application name of pathUtil into
	 * ApplicationContext.
	 */
	private static void writeApplicationContextInfo(PathUtil pathUtil) throws PrivilegedActionException {
		// ApplicationContext exposes no setters for these values, so each one is written through
		// writePrivateFieldValue by field name; renaming a field in ApplicationContext breaks this
		// at runtime, not at compile time.
		String appName = pathUtil.getAppName();
		ApplicationContext applicationContext = ApplicationContext.getInstance();
		// 设置application context基本信息
		writePrivateFieldValue(ApplicationContext.class, applicationContext, "warRealPath", pathUtil.getWarRealPath());
		writePrivateFieldValue(ApplicationContext.class, applicationContext, "earRealPath", pathUtil.getEarRealPath());
		// When the PathUtil cannot supply a web context path, the application name is used; for
		// example, app name "demo" with no context path gives webContextPath "demo".
		writePrivateFieldValue(ApplicationContext.class, applicationContext, "webContextPath", (pathUtil.getWebContextPath() == null) ? appName : pathUtil.getWebContextPath());
		writePrivateFieldValue(ApplicationContext.class, applicationContext, "appName", appName);
	}

	/**
	 * Init ApplicationContext and EmbeddedSystemCache.
	 * @param context
	 * @throws Exception
	 */
	public static void initContextBasicInfo(ServletContext context) throws Exception {
		// Called at startup before everything else here; the steps below fill EmbeddedSystemCache
		// and ServerContext, which persistBasicInfo and autoDeploy later read.
		setServletContext(context);

		PathUtil pathUtil = new PathUtil(context);
		String warPath = pathUtil.getWarRealPath();
		String appName = pathUtil.getAppName();
		
		//获取外置的配置文件的根目录，如果有设置，则启用外置的配置目录，否则从内置的配置目录读取文件
		//设置外置配置目录路径，格式类似：-DEXTERNAL_CONFIG_DIR=${user.dir}/app_runtime_config
		//外置配置文件包括startup.conf，config/sys-config.xml，config/app-config.xml...,domain/domain.xml,license目录下的license文件等
		//在启动时将检查该目录自动创建和拷贝配置文件。
		String externalConfigDir = AccessController.doPrivileged(new PrivilegedAction<String>() {
			public String run() {
				return System.getProperty("EXTERNAL_CONFIG_DIR");
			}
		});
		
		// A blank setting counts as unset, so later checks need test only for null.
		if(StringUtil.isNullOrBlank(externalConfigDir)){
			externalConfigDir = null;
		}
		
		//jvm参数:${user.dir}
		String userDir = AccessController.doPrivileged(new PrivilegedAction<String>() {
			public String run() {
				return System.getProperty("user.dir");
			}
		});
		
		// Zero and null mean "not yet resolved"; each later source fills only values still in that
		// state, so the earlier source wins.
		String serverWorkDir = null;
		String ip = null;
		int adminPort = 0;
		int jndiPort = 0;
		int httpPort = 0;
		
		//不论外置配置目录是否存在,读取外置配置文件下的startup.conf
		File starupConfigFile = null;
		if(externalConfigDir != null){
			File externalConfigDirObj = new File(externalConfigDir);
			if(!externalConfigDirObj.exists()){
				System.out.println(StringUtil.concat("[",appName,"][Because ExternaleConfigDir[-DEXTERNAL_CONFIG_DIR=",externalConfigDir,"] does not exist, so create, but please check the configuration is correct!]"));
				externalConfigDirObj.mkdirs();
			}
			
			// The startup file sits under a per-application subfolder, for example
			// EXTERNAL_CONFIG_DIR=/cfg and app "demo" gives /cfg/demo/startup.conf.
			starupConfigFile = new File(StringUtil.concat(externalConfigDir,"/",appName,"/startup.conf"));	
		}
		
		//是否需要检查端口可用性
		boolean isNeedCheckPort = true;
		
		//已处理的参数从propStartup中移除，其余参数稍后放入ServerContext
		Properties propStartup = new Properties();
		
		if(starupConfigFile != null && starupConfigFile.exists()){
			// Keys are removed as they are consumed, so only keys this method does not handle
			// remain and are later copied into ServerContext.
			propStartup.putAll(readPropertiesFromFile(starupConfigFile));
			
			if(propStartup != null){
				String ipStr = (String) propStartup.remove("LocalIP");
				if(StringUtil.isNotNullAndBlank(ipStr)){
					ip = ipStr;
				}
				
				String adminPortStr = (String) propStartup.remove("AdminPort");
				if(StringUtil.isNotNullAndBlank(adminPortStr)){
					// Unlike the web.xml fallbacks below, a malformed number here is not caught
					// and aborts startup with NumberFormatException.
					adminPort = Integer.parseInt(adminPortStr);
				}
				
				String workDir = (String) propStartup.remove("WorkDir");
				if(StringUtil.isNotNullAndBlank(workDir)){
					serverWorkDir = workDir;
				}
				
				String jndiPortStr = (String) propStartup.remove("JndiPort");
				if(StringUtil.isNotNullAndBlank(jndiPortStr)){
					jndiPort = Integer.parseInt(jndiPortStr);
				}
				
				String HttpPortStr = (String) propStartup.remove("HttpPort");
				if(StringUtil.isNotNullAndBlank(HttpPortStr)){
					httpPort = Integer.parseInt(HttpPortStr);
				}
				
				// Read with get rather than remove, so JmxProtocol also stays in the properties
				// handed to ServerContext.
				String jmxProtocolStr = (String) propStartup.get("JmxProtocol");
				if(StringUtil.isNotNullAndBlank(jmxProtocolStr)){
					//当jxm协议采用非rmi协议时默认不检查端口，可以被property中覆盖设置
					if(!"rmi".equals(jmxProtocolStr)){
						isNeedCheckPort = false;
					}
				}
				
				// Read after JmxProtocol, so an explicit NeedCheckPort always overrides it:
				// JmxProtocol=jmxmp alone turns checking off, but adding NeedCheckPort=true turns
				// it back on.
				String NeedCheckPortStr = (String) propStartup.remove("NeedCheckPort");
				if(StringUtil.isNotNullAndBlank(NeedCheckPortStr)){
					isNeedCheckPort = Boolean.parseBoolean(NeedCheckPortStr);
				}
				
			}
		}
		
		//外置参数未设置时，读web.xml里的ip，adminPort，jndiPort，HttpPort，WorkDir
		if(StringUtil.isNullOrBlank(ip)){
			// Second source for each value: web.xml init parameters.
			ip = context.getInitParameter("LocalIP");
		}
		
		if(adminPort==0){
			try {
				// A missing or non-numeric init parameter makes parseInt throw; the empty catch
				// leaves the port at zero so the next source can supply it.
				adminPort = Integer.parseInt(context.getInitParameter("AdminPort"));
			} catch (Exception e) {}
		}
		
		if(jndiPort==0){
			try {
				jndiPort = Integer.parseInt(context.getInitParameter("JndiPort"));
			} catch (Exception e) {}
		}
			
		if(httpPort==0){
			try {
				httpPort = Integer.parseInt(context.getInitParameter("HttpPort"));
			} catch (Exception e) {}
		}
		
		
		if(StringUtil.isNullOrBlank(serverWorkDir)){
			serverWorkDir = context.getInitParameter("WorkDir");
		}
		
		// Third source: the .run file that persistBasicInfo wrote on an earlier start. Only IP and
		// admin port are taken from it.
		File runFile = new File(warPath, "WEB-INF/.run");
		if (runFile.exists()) {
			Properties propRun = readPropertiesFromFile(runFile);
			if(propRun != null){
				String ipStr = propRun.getProperty("LocalIP");
				if(StringUtil.isNullOrBlank(ip) && StringUtil.isNotNullAndBlank(ipStr)){
					ip = ipStr;
				}
				
				String adminPortStr = propRun.getProperty("AdminPort");
				if(adminPort==0 && StringUtil.isNotNullAndBlank(adminPortStr)){
					adminPort = Integer.parseInt(adminPortStr);
				}
			}
		} 
		
		if(StringUtil.isNullOrBlank(ip)){
			// Last sources for the IP: the host's own address, then loopback.
			ip = NetUtil.getLocalHostIPAddress();
		}
		
		if(StringUtil.isNullOrBlank(ip)){
			ip = "127.0.0.1";
		}
		
		//只有参数中不是127.0.0.1的IP地址，才用程序进行检查IP的可用性
		if(!"127.0.0.1".equals(ip)){
			//检查IP的可用性
			//获取所有能和服务器建立连接的IP地址
			String[] ips = NetUtil.getAllLocalHostIPAddress();
			// Loopback is accepted as is; any other address must appear among the host's reachable
			// addresses.
			boolean isValidIp = false;
			
			for (String trueIp : ips) {
				if(ip.equals(trueIp)){
					isValidIp = true;
					break;
				}
			}
			
			if(!isValidIp){
				if(ips.length==0){
					//原始IP不存在，且所有有能访问的IP地址都不存在，使用IP地址为127.0.0.1
					System.out.println(StringUtil.concat("[",appName,"][IP'",ip,"' address is not available, and there is no available IP addresses, so use '127.0.0.1'!]"));
					ip = "127.0.0.1";
				}else if(ips.length==1){
					//原始IP不存在，用每台服务器上能访问的IP地址
					System.out.println(StringUtil.concat("[",appName,"][IP'",ip,"' address is not available, so use '",ips[0],"'!]"));
					ip = ips[0];
				}else {
					//原始IP不存在，每台服务器有两个以上的可访问IP地址，不知道用哪一个
					System.out.println(StringUtil.concat("[",appName,"][IP'",ip,"' address is not available!]"));
					throw new IllegalArgumentException(StringUtil.concat("IP'",ip,"' address is not available!"));
				}
			}
			
		}
		
		//检查端口号的可用性
		if (adminPort == 0) {
			// With no configured admin port, ports from 6200 upward are probed on the chosen IP.
			// The first free one is used, and the scan stops at 6999 without probing past it. For
			// example, if 6200 and 6201 are taken, adminPort becomes 6202.
			adminPort = 6200;
			//如果获取不到，开始使用6200开始递增，一直到未被占用的端口号
			while (adminPort < 6999 && isAlreadyBindPort(ip, adminPort)) {
				adminPort++;
			}
		} else if (isNeedCheckPort && isAlreadyBindPort(ip, adminPort)) {
			// 端口号已经被占用，抛出异常
			System.out.println(StringUtil.concat("[",appName,"][IP'",ip,"' Port'",adminPort,"' has been used!]"));
			// A configured port is never moved to another one; if it is in use and checking is on,
			// startup fails instead.
			throw new IllegalArgumentException(StringUtil.concat("IP'",ip,"' Port'[",adminPort,"' has been used!"));
		}
		
		if (jndiPort == 0) {
			// JNDI and HTTP ports are not checked for availability; unresolved ones take the
			// values reported by the current server type.
			jndiPort = ServerTypeAwareManager.getCurrentServerTypeAware().getJndiPort();
		}
		
		if (httpPort == 0) {
			httpPort = ServerTypeAwareManager.getCurrentServerTypeAware().getHttpPort();
		}
		
		//work目录的顺序，优先级从高到低
		//startup.conf中的WorkDir
		//web.xml中的WorkDir
		//${EXTERNAL_CONFIG_DIR}/<appName>/work_temp
		//${user.dir}/_work_<appName>_<AdminPort> (非Apusic服务器)
		//${user.dir}/_work_docroot_<AdminPort>	 (Apusic服务器)
		if (StringUtil.isNullOrBlank(serverWorkDir) && StringUtil.isNotNullAndBlank(externalConfigDir)) {
			// Example: external dir /cfg and app "demo" give /cfg/demo/work_temp.
			serverWorkDir = StringUtil.concat(externalConfigDir,"/",appName,"/work_temp");
		}
		
		if(StringUtil.isNullOrBlank(serverWorkDir)){
			IServerTypeAware serverAware = ServerTypeAwareManager.getCurrentServerTypeAware();
			// One server type string gets a directory name without the application name. Otherwise
			// the name carries both, for example user.dir /opt/app, app "demo" and port 6200 give
			// /opt/app/_work_demo_6200. Either way the admin port must already be resolved above.
			if("Apusic".equals(serverAware.getServerType())){
				serverWorkDir = StringUtil.concat(userDir, "/","_work","_docroot_",adminPort);
			}else{
				//### _work_{appName}_{port} ########
				serverWorkDir = StringUtil.concat(userDir, "/","_work","_",appName,"_",adminPort);
			}
		}

		//缺省在war包中
		String serverHome = FilenameUtils.normalize(StringUtil.concat(warPath, "/WEB-INF/", "_srv"));
		// Normalizing removes doubled separators and "." or ".." segments, so the later startsWith
		// checks compare comparable paths.
		serverWorkDir = FilenameUtils.normalize(serverWorkDir);
		
		File serverWorkDirFile = new File(serverWorkDir);
		if(!serverWorkDirFile.exists()){
			// Created before checkServerDir, which would otherwise reject a missing work
			// directory.
			serverWorkDirFile.mkdirs();
		}
		
		try {
			// The stack trace is printed because this can fail before the logging setup is usable;
			// the exception is still rethrown to stop startup.
			checkServerDir(warPath, serverHome, serverWorkDir);
		} catch (EOSRuntimeException e) {
			e.printStackTrace();
			throw e;
		}

		EmbeddedConfig emconf = new EmbeddedConfig();
		emconf.setServerHome(serverHome);
		emconf.setServerWorkingDir(serverWorkDir);
		emconf.setIp(ip);
		emconf.setAdminPort(adminPort);
		emconf.setJndiPort(jndiPort);
		emconf.setHttpPort(httpPort);
		emconf.setExternalConfigDir(externalConfigDir);// 外置配置文件根目录，如果没有则为null
		emconf.setWarDir(warPath);
		emconf.setAppName(appName);

		String startUpMode = context.getInitParameter("StartUpMode");
		// Start-up mode 1 is chosen by either "1" or "admin" in any letter case; any other value
		// leaves the EmbeddedConfig default.
		if ("1".equals(startUpMode) || "admin".equalsIgnoreCase(startUpMode)) {
			emconf.setStartUpMode(1);
		}

		// EmbeddedSystemCache is initialised with the full EmbeddedConfig built above, so every
		// field must be set before this call.
		EmbeddedSystemCache.initOnlyOnce(true, emconf);
		
		// 拷贝propStartup的内容到ServerContext的property里，这样这个context有全部的config信息，方便后面使用
		ServerContext.getInstance().setProperty(propStartup);
		ServerContext.getInstance().setProperty("AppName", appName);
		
		// Also written again here, since this path does not go through
		// initBasicApplicationContext.
		writeApplicationContextInfo(pathUtil);
		
		// Runs after the cache is filled, so the copy sources come from the server home just
		// resolved; it does nothing when no external directory is set.
		autoCopyConfigToExternalConfigDir(externalConfigDir,appName,serverHome);
		
		// Last step, because deployment reads the server home from ServerContext and the config
		// dir from EmbeddedSystemCache.
		autoDeploy(warPath);
	}

	/**
	 * 判断端口是否已被占用
	 * 
	 * @param port 端口
	 * @return false:可用 true:不可用
	 */
	private static boolean isAlreadyBindPort(String ip, int port) {

		// Uses a two-step test: first the port is bound locally, and only if that fails is a
		// connection attempted.
		boolean alreadyBind = false;

		// 尝试绑定端口
		ServerSocket s = null;

		try {
			InetSocketAddress serverAddressEndpoint = new InetSocketAddress(NetUtil.getInetAddress(ip), port);
			s = new ServerSocket();
			// A successful bind proves the port is free on that address; the socket is closed
			// right after so the real server can take it.
			s.bind(serverAddressEndpoint);

			alreadyBind = false;
		} catch (Throwable t) {
			// Any failure counts, including an unresolvable IP or a bad port number, not only
			// "address in use".
			alreadyBind = true;
		} finally {
			try {
				if (s != null) {
					s.close();
				}
			} catch (Throwable t) {
				// A failed close also marks the port as taken, which sends it to the connect test
				// below.
				alreadyBind = true;
			}
		}

		//绑定失败，则尝试连接发现端口
		if(alreadyBind==true){
			// The connect result decides. If binding failed but nothing answers on ip:port within
			// 2000 (NetUtil's unit), the port is reported free. So a bind failure caused by other
			// reasons does not by itself block startup.
			alreadyBind = NetUtil.canConnect(ip, port, 2000);
		}
		
		return alreadyBind;
	}

	/**
	 * 自动拷贝配置文件到外置配置目录里，如果目录里配置文件存在则不做处理
	 */
	private static void autoCopyConfigToExternalConfigDir(String externalConfigDir, String appName,String serverHome) throws Exception{
	    
		 // Does nothing without an external directory. Each file is copied only when missing, so
		 // files an operator has edited are never overwritten.
		 if(StringUtil.isNotNullAndBlank(externalConfigDir)){
			 	File configDir = new File(StringUtil.concat(externalConfigDir,"/",appName,"/config"));
			 	//判断config目录里是否已存在sys-config.xml,认为只要sys-config.xml存在，内置的其他配置文件都已拷贝
			 	if(!new File(configDir,"sys-config.xml").exists()){
			 		if(!configDir.exists()){
			 			configDir.mkdirs();
			 		}
			 		
			 		FileUtil.copyDirectory(new File(serverHome,"config"), configDir, null);
			 	}
			 	
			 	File domainDir = new File(StringUtil.concat(externalConfigDir,"/",appName,"/domain"));
			 	if(!domainDir.exists()){
			 		domainDir.mkdirs();
			 	}
			 	
			 	File domainFile = new File(domainDir,"domain.xml");
			 	if(!domainFile.exists()){
			 		// domain.xml is handled apart from the config folder, so it is restored on its
			 		// own when deleted.
			 		FileUtil.copyFile(new File(serverHome,"domain/domain.xml"), domainFile);
			 	}
			 	
			 	//外置license路径
				File licenseDir = new File(StringUtil.concat(externalConfigDir,"/",appName,"/license"));
				if(!licenseDir.exists()){
					licenseDir.mkdirs();
			 	}
				
				//外置license文件不存在时，从内置目录拷贝
				String licenseFilename = ConstantsUtil.getConstantValue("KN_LICENSE_FILENAME");
				File licenseFile = new File(licenseDir,licenseFilename);
				if(!licenseFile.exists()){
					File innerLicenseFile = new File(serverHome, licenseFilename);
					if(innerLicenseFile.exists()){
						FileUtil.copyFile(new File(serverHome,licenseFilename), licenseFile);
					}
			 	}
			 	
		 }
	}
	
	/**
	 * Enforces the layout rules in order: the server home must exist. A home inside the war must
	 * lie under WEB-INF, so /w/WEB-INF/_srv passes for war /w, but /w/_srv fails. A work directory
	 * inside the war only logs a warning. The work directory must be absolute and exist. Each hard
	 * rule throws EOSRuntimeException with the offending path as argument.
	 */
	private static void checkServerDir(String warPath, String serverHome, String serverWorkDir) {
		File serverHomeFile = new File(serverHome);
		if (!serverHomeFile.exists()) {
			throw new EOSRuntimeException(ExceptionConstant.RUNTIME_17100010, new Object[] { serverHome });
		}

		if (warPath != null) {
			// The WEB-INF prefix is normalized the same way as serverHome, so both strings use the
			// same separators in the comparison.
			if (serverHome.startsWith(warPath) && !serverHome.startsWith(FilenameUtils.normalize(warPath + "/WEB-INF"))) {
				throw new EOSRuntimeException(ExceptionConstant.RUNTIME_17100020, new Object[] { serverHome });
			}

			if (serverWorkDir.startsWith(warPath)) {
				logger.warn("serverWorkDir existing in war dir is not recommeded.");
			}
		}

		if (!FilenameUtil.isAbsolutePath(serverWorkDir)) {
			throw new EOSRuntimeException(ExceptionConstant.RUNTIME_17100030, new Object[] { serverWorkDir });
		}

		File serverWorkDirFile = new File(serverWorkDir);
		if(!serverWorkDirFile.exists()){
			throw new EOSRuntimeException(ExceptionConstant.RUNTIME_17100040, new Object[] { serverWorkDir });
		}
	}

	/**
	 * Read properties from a file.
	 * 
	 * @param propertyFile The file where the properties being read.
	 * @return Properties.
	 * @throws IOException 
	 *           If occurs I/O error.
	 */
	private static Properties readPropertiesFromFile(File propertyFile) throws IOException {
		// Returns a new Properties each call; an empty file gives empty properties, which
		// persistBasicInfo relies on after creating the file.
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(propertyFile);
			props.load(in);
		} catch (IOException e) {
			// I/O errors reach the caller; a failure while closing is ignored so it cannot hide
			// the result.
			throw e;
		} finally {
			try {
				in.close();
			} catch (Exception ex) {
			}
		}
		return props;
	}

	/**
	 * Start up SystemService.
	 * @return whether SystemService is started
	 */
	public static boolean starupSystemService() {
		try {
			// A LifecycleException is rethrown unchecked so startup stops; the boolean result is
			// read only after a start that did not throw.
			SystemService.getInstance().start();
		} catch (LifecycleException e) {
			System.out.println("SystemService Service start fails！\n" + e.getMessage());
			throw new EOSRuntimeException(e);
		}

		return SystemService.getInstance().isStarted();
	}

	/**
	 * Moves contributions from autodeploy/deployable/contributions/{system,user} into the matching
	 * deployed folder after deploying each one offline. System ones are passed true and user ones
	 * false as the last deployOffline argument. System files are all handled before user files.
	 */
	private static void autoDeploy(String warPath) {
		// example:
		// <Unzippedatapath>/deployed/contributions/system/xxx.ecd
		File deployedContributionDir = new File(ServerContext.getInstance().getServerHome(), "autodeploy/deployed/contributions");
		File deployedContributionDirSystem = new File(deployedContributionDir, "system");
		File deployedContributionDirUser = new File(deployedContributionDir, "user");

		FileFilter contributionZipFilter = new FileFilter() {
			public boolean accept(File pathname) {
				String fileName = pathname.getName().toLowerCase();
				// Extension matching ignores case because the name is lowercased, so APP.ECD is
				// taken; other files and subfolders stay in place.
				if (fileName.endsWith(".ecd") || fileName.endsWith(".epd") || fileName.endsWith(".jar")) {
					return true;
				}
				return false;
			}
		};

		String externalAppConfigDir = EmbeddedSystemCache.getInstance().getConfigDir();
		
		File sysCondir = new File(ServerContext.getInstance().getServerHome() + "/autodeploy/deployable/contributions/system");
		if (sysCondir.exists()) {
			// listFiles returns null on an I/O error; that case and an empty folder both skip this
			// group.
			File[] files = sysCondir.listFiles(contributionZipFilter);
			if (files != null && files.length > 0) {
				if (!deployedContributionDirSystem.exists()) {
					deployedContributionDirSystem.mkdirs();
				}

				for (File file : files) {
					System.out.println(StringUtil.concat("AutoDeploy [", file.getName(), "] begin."));
					try {
						// A failed deployment is only printed; the file is still moved to the
						// deployed folder, so it is not tried again on the next start.
						ApplicationHelper.deployOffline(warPath, externalAppConfigDir, file.getAbsolutePath(), true);
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						// An older file of the same name in the deployed folder is deleted first,
						// so the new file replaces it.
						File renameFile = new File(deployedContributionDirSystem, file.getName());
						if (renameFile.exists()) {
							renameFile.delete();
						}
						file.renameTo(renameFile);
					} catch (Exception e) {
						// If the move throws, the file is deleted so the next start does not
						// deploy it again.
						file.delete();
					}
					System.out.println(StringUtil.concat("AutoDeploy [", file.getName(), "] end."));
				}
			}
		}

		File userCondir = new File(ServerContext.getInstance().getServerHome() + "/autodeploy/deployable/contributions/user");
		if (userCondir.exists()) {
			File[] files = userCondir.listFiles(contributionZipFilter);
			if (files != null && files.length > 0) {
				if (!deployedContributionDirUser.exists()) {
					deployedContributionDirUser.mkdirs();
				}

				for (File file : files) {
					System.out.println(StringUtil.concat("AutoDeploy [", file.getName(), "] begin."));
					try {
						// Same steps as the system loop above, with false as the last
						// deployOffline argument.
						ApplicationHelper.deployOffline(warPath, externalAppConfigDir, file.getAbsolutePath(), false);
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						File renameFile = new File(deployedContributionDirUser, file.getName());
						if (renameFile.exists()) {
							renameFile.delete();
						}
						file.renameTo(renameFile);
					} catch (Exception e) {
						file.delete();
					}
					System.out.println(StringUtil.concat("AutoDeploy [", file.getName(), "] end."));
				}
			}
		}
	}

	/**
	 * When the system starts up, synchronize the application configuration from 
	 * the management server automatically.
	 */
	public static void synchronizeAppConfig() {
		try {
			// Runs once per server: a server with no group, no current server, or one already
			// marked synchronized returns at once.
			ServerModel currentServer = DomainManager.getInstance().getCurrentServer();
			DomainModel domain = DomainManager.getInstance().getDomain();

			if (currentServer == null || currentServer.getGroupName() == null || currentServer.isSynchronized()) {
				return;
			}

			if (DomainManager.getInstance().isAdminServerActive()) {
				ApplicationMBean mbean = ApplicationHelper.getApplicationMBean(domain.getAdminServerIP(), domain.getAdminServerPort(), domain.getAdminAppName());
				// The admin server's HTTP port comes from its ApplicationMBean, while the address
				// and application name come from the domain model. The group's configuration is
				// downloaded into the same config directory the runtime reads from. The second
				// pattern argument names user-local-config.xml and wfsys-config.xml.
				ApplicationHelper.download(domain.getAdminServerIP(), mbean.getHttpPort(), domain.getAdminAppName(), mbean.getApplicationConfig(currentServer.getGroupName()), null, "**/user-local-config.xml,**/wfsys-config.xml", new File(getApplicationConfigDir()));
				// Marked on both sides after the download, local model first and then the admin
				// server's record, so a later start skips this step.
				currentServer.setSynchronized(true);
				mbean.setSynchronized(currentServer.getName(), true);
			} else {
				System.out.println("[WARN]Cannot synchronize application config, because governor is not started！");
			}
		} catch (Throwable e) {
			System.out.println("Synchronize application config fails！");
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @return Application config directory
	 */
	private static String getApplicationConfigDir() {
		// Matches the layout used by autoCopyConfigToExternalConfigDir: the built-in server home
		// config, or the external dir plus app name plus config. The app name is taken from the
		// domain's current server, not from ApplicationContext.
		if (ServerContext.getInstance().getExternalConfigDir() == null) {
			return StringUtil.concat(ServerContext.getInstance().getServerHome(), "/config");
		} else {
			String appName = DomainManager.getInstance().getCurrentServer().getAppName();
			return StringUtil.concat(ServerContext.getInstance().getExternalConfigDir() , "/" , appName,"/config");
		}
	}

	/**
	 * Persist the basic information of runtime-core
	 * @throws Exception
	 */
	public static void persistBasicInfo() throws Exception {
		//启用了外置配置模式，需要写startup.conf信息
		String externalConfigDir = ServerContext.getInstance().getExternalConfigDir();
		// startup.conf is written only in external-config mode. It keeps its other keys, and only
		// LocalIP and AdminPort are replaced. initContextBasicInfo reads those back first, so a
		// scanned port such as 6202 stays the same on the next start.
		if(StringUtil.isNotNullAndBlank(externalConfigDir)){
			//将ip和port，保存到$startup.conf
			File starupConfigFile = new File(StringUtil.concat(externalConfigDir,"/",ApplicationContext.getInstance().getAppName(),"/startup.conf"));
			if(!starupConfigFile.exists()){
				if(!starupConfigFile.getParentFile().exists()){
					starupConfigFile.getParentFile().mkdirs();
				}
				starupConfigFile.createNewFile();
			}
			
			Properties prop = readPropertiesFromFile(starupConfigFile);
			prop.setProperty("LocalIP", ServerContext.getInstance().getLocalIP());
			prop.setProperty("AdminPort", ServerContext.getInstance().getAdminPort()+"");
			
			writePropertiesToFile(prop, starupConfigFile);
		}
		
		// .run is written in every mode; on the next start initContextBasicInfo reads only its
		// LocalIP and AdminPort, and only as fallbacks.
		File runFile = new File(ApplicationContext.getInstance().getWarRealPath(), "WEB-INF/.run");
		if (!runFile.exists()) {
			runFile.createNewFile();
		}
		
		Properties prop = readPropertiesFromFile(runFile);
		
		// String.valueOf turns an unset value into the text "null" rather than failing; the file
		// is stored again in full, so keys not set here survive only because the existing file was
		// loaded first.
		prop.setProperty("AppServerType", String.valueOf(ServerContext.getInstance().getAppServerType()));
		prop.setProperty("AppServerVersion", String.valueOf(ServerContext.getInstance().getAppServerVersion()));
		prop.setProperty("LocalIP", String.valueOf(ServerContext.getInstance().getLocalIP()));
		prop.setProperty("AdminPort", String.valueOf(ServerContext.getInstance().getAdminPort()));
		prop.setProperty("JndiPort", String.valueOf(ServerContext.getInstance().getJndiPort()));
		prop.setProperty("HttpPort", String.valueOf(EmbeddedSystemCache.getInstance().getEmbeddedConfig().getHttpPort()));
		prop.setProperty("AppName", String.valueOf(ApplicationContext.getInstance().getAppName()));
		prop.setProperty("WarDir", String.valueOf(ApplicationContext.getInstance().getWarRealPath()));
		prop.setProperty("ServerHome", String.valueOf(ServerContext.getInstance().getServerHome()));
		prop.setProperty("WorkDir", String.valueOf(EmbeddedSystemCache.getInstance().getServerWorkDir()));
		prop.setProperty("AdminServerIP", String.valueOf(ServerContext.getInstance().getAdminServerIP()));
		prop.setProperty("AdminServerPort", String.valueOf(ServerContext.getInstance().getAdminServerPort()));
		
		// Set only once: a SystemApplication value already in the file is kept on later starts
		// even if the start-up mode changes.
		if(StringUtil.isNullOrBlank(prop.getProperty("SystemApplication"))){
			prop.setProperty("SystemApplication", String.valueOf((ServerContext.getInstance().getStartupMode() == 1)));
		}
		
		// Stored as an empty string rather than "null" when no external directory is in use.
		prop.setProperty("ExternalConfigDir", externalConfigDir==null?"":externalConfigDir);
		
		writePropertiesToFile(prop, runFile);
	}

	/**
	 * Write Properties to a file.
	 * 
	 * @param prop The properties
	 * @param file The file where the properties being write
	 * @throws IOException 
	 *           If occurs I/O error.
	 */
	private static void writePropertiesToFile(Properties prop, File file) throws IOException {
		if (!file.exists()) {
			// Creates missing parent folders, so the target may sit in a directory that does not
			// exist yet.
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Overwrites the whole file with the given properties; store does not keep the
			// original key order or comments.
			prop.store(out, "Runtime Information");
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				out.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Stop SystemService
	 */
	public static void stopSystemService() {
		try {
			// Any stop failure is printed and swallowed, so shutdown goes on.
			SystemService.getInstance().stop();
		} catch (Exception e) {
			System.out.println("System Service stop fails！");
			e.printStackTrace();
		}
	}

	/**
	 * Write the value of private field.
	 * @param clazz
	 * @param obj
	 * @param filedName
	 * @param value
	 * @throws PrivilegedActionException
	 */
	public static void writePrivateFieldValue(final Class clazz, final Object obj, final String filedName, final Object value) throws PrivilegedActionException {
		// Runs inside doPrivileged so the reflective access can pass a security manager.
		// getDeclaredField searches only the given class, not its superclasses. Any checked
		// failure, such as a missing field, reaches the caller wrapped in
		// PrivilegedActionException.
		AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
			public Object run() throws Exception {
				Field field = clazz.getDeclaredField(filedName);
				field.setAccessible(true);
				field.set(obj, value);

				return null;
			}
		});

	}

	/**
	 * Get the servlet context of current application.
	 * @return the servlet context
	 */
	public static ServletContext getServletContext() {
		// Returns null until one of the init methods or setServletContext has run.
		return servletContext;
	}

	/**
	 * Set the servlet context of current application.
	 * @param servletContext
	 */
	public static void setServletContext(ServletContext servletContext) {
		RuntimeCoreHelper.servletContext = servletContext;
	}
}
