/*
 * Holds runtime settings as static fields shared by the whole class: the loading mode, the hot
 * update interval, excluded file names, the default application name, service location and server
 * mode, the web service path table and the web service prefix. The setters store values without
 * validation. The two enum setters parse strings, and each handles an unknown value differently.
 */
package com.peldelia.ext.runtime.resource;

import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.runtime.resource.impl.FileModelResource;

import java.util.Properties;

/**
 * 提供Runtime的相关动态设置
 */
public class RuntimeHelper {

	// 资源的加载方式
	private static boolean isLoadingMode = false;

	// 动态更新的时间间隔
	private static int hotUpdateInterval = 0;

	private static String excludedFile = null;

	private static String defaultAppName;

	// 服务定位配置
	public static enum ServiceLocateMode {
		/**
		 * The three enum constants cover the service location modes that setServiceLocateMode can
		 * parse.
		 */
		UDDI_LOCAL, LOCAL_UDDI, UDDI
	}

	// 服务端属性
	public static enum ServerMode {
		WEB, APP
	}

	/**
	 * getServerIp, getServerPort and getServerAppName read and write these fields.
	 */
	private static String uddiServerIp;
	private static int uddiServerPort;
	private static String uddiAppName = null;
	/**
	 * Stays LOCAL_UDDI until setServiceLocateMode receives a recognized value.
	 */
	private static ServiceLocateMode serviceLocateMode = ServiceLocateMode.LOCAL_UDDI;
	private static ServerMode serverMode = ServerMode.APP;
	// 调用WSProxy时的查询路径
	private static Properties wsLocation = new Properties();
	//WEB服务的名称前缀
	private static String webServciePrefix = "http://www.vendor.example/";

	public static String getDefaultAppName() {
		return defaultAppName;
	}

	public static void setDefaultAppName(String defaultAppName) {
		RuntimeHelper.defaultAppName = defaultAppName;
	}

	public static ServiceLocateMode getServiceLocateMode() {
		return serviceLocateMode;
	}

	public static void setServiceLocateMode(String locateMode) {
		// The comparison is made on the literal, so a null argument is accepted. Any unrecognized
		// string, or null, leaves the current mode unchanged.
		if ("UDDI_LOCAL".equals(locateMode)) {
			serviceLocateMode = ServiceLocateMode.UDDI_LOCAL;
		} else if ("LOCAL_UDDI".equals(locateMode)) {
			serviceLocateMode = ServiceLocateMode.LOCAL_UDDI;
		} else if ("UDDI".equals(locateMode)) {
			serviceLocateMode = ServiceLocateMode.UDDI;
		}
	}

	public static String getServerAppName() {
		return uddiAppName;
	}

	public static void setServerAppName(String uddiAppName) {
		RuntimeHelper.uddiAppName = uddiAppName;
	}

	public static String getServerIp() {
		return uddiServerIp;
	}

	public static void setServerIp(String uddiServerIp) {
		RuntimeHelper.uddiServerIp = uddiServerIp;
	}

	public static int getServerPort() {
		return uddiServerPort;
	}

	public static void setServerPort(int uddiServerPort) {
		RuntimeHelper.uddiServerPort = uddiServerPort;
	}

	/**
	 * 修改资源的加载方式, 是否动态工作,<true> -> 将对工作空间无限监听,并执行更新 <false>-> 在应用启动时加载资源到内存中.
	 * 
	 * @param isLoadingMode
	 */
	public static void setLoadingMode(boolean isLoadingMode) {
		RuntimeHelper.isLoadingMode = isLoadingMode;
	}

	/**
	 * 获得系统的加载模式
	 * 
	 * @return
	 */
	public static boolean getLoadingMode() {
		return isLoadingMode;
	}

	/**
	 * <b>设置动态更新的频率</b> <br>
	 * <b>时间间隔</b></br> 多长时间会去检测更新
	 * 
	 * @param hotUpdateInterval
	 *            时间间隔
	 */
	public static void setHotUpdateInterval(int hotUpdateInterval) {
		RuntimeHelper.hotUpdateInterval = hotUpdateInterval;
	}

	/**
	 * <b>获得设置的动态更新的频率</b> <br/>
	 * <b>时间间隔</b></br> 多长时间会去检测更新
	 * 
	 * @return
	 */
	public static int getHotUpdateInterval() {
		return hotUpdateInterval;
	}

	/**
	 * 文件(目录)调试跳过名
	 */
	public static String getExcludedFile() {
		return excludedFile;
	}

	/**
	 * 文件(目录) 跳过名字集合
	 */
	public static void setExcludedFile(String excludedFile) {
		RuntimeHelper.excludedFile = excludedFile;
	}

	/**
	 * 通过路径得到对应的模型资源
	 * 
	 * @param path
	 * @return
	 */
	public static IModelResource getModelResource(String path) {
		// Each call creates a new FileModelResource for the path.
		return new FileModelResource(path);
	}

	public static ServerMode getServerMode() {
		return serverMode;
	}

	public static void setServerMode(String serverMode) {
		// Only the exact string "WEB" selects WEB; any other value, including "web", selects APP.
		// A null argument throws NullPointerException because equals is called on it.
		if (serverMode.equals("WEB")) {
			RuntimeHelper.serverMode = ServerMode.WEB;
		} else {
			RuntimeHelper.serverMode = ServerMode.APP;
		}
	}

	public static Properties getWsLocation() {
		// Returns the shared Properties object itself, so entries added to it are seen by every
		// caller.
		return wsLocation;
	}

	public static void addWsLocation(String key, String value) {
		wsLocation.put(key, value);
	}

	public static String getWebServciePrefix() {
		return webServciePrefix;
	}

	public static void setWebServciePrefix(String webServciePrefix) {
		RuntimeHelper.webServciePrefix = webServciePrefix;
	}
}
