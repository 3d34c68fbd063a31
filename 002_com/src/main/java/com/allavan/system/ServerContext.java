package com.allavan.system;

import java.util.Properties;

/**
 * 服务器上下文：服务器主目录取自宿主设置的系统属性（ConstantsUtil的KN_SERVER_HOME），
 * 其余信息取自宿主放入的属性（如startup.conf的内容）。
 */
public class ServerContext {

	private static ServerContext instance = null;

	private final Properties properties = new Properties();

	public static synchronized ServerContext getInstance() {
		if (instance == null) {
			instance = new ServerContext();
		}
		return instance;
	}

	/**
	 * 清除上下文，下次getInstance时重新建立
	 */
	public static synchronized void clear() {
		instance = null;
	}

	public void setProperty(Properties props) {
		properties.putAll(props);
	}

	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	public String getServerHome() {
		return System.getProperty(ConstantsUtil.getConstantValue("KN_SERVER_HOME"));
	}

	/**
	 * @return 外部配置目录，未设置时为null
	 */
	public String getExternalConfigDir() {
		String dir = properties.getProperty("ExternalConfigDir");
		return dir == null || dir.length() == 0 ? null : dir;
	}

	/**
	 * @return 应用服务器类型（属性AppServerType），未设置时为null
	 */
	public String getAppServerType() {
		return properties.getProperty("AppServerType");
	}

	/**
	 * @return 是否内嵌模式（宿主放入的属性embedded）
	 */
	public boolean isEmbedded() {
		return Boolean.parseBoolean(properties.getProperty("embedded"));
	}

	/**
	 * @return 本机IP（宿主放入的属性LocalIP），未设置时为127.0.0.1
	 */
	public String getLocalIP() {
		return getProperty("LocalIP", "127.0.0.1");
	}

	/**
	 * @return 管理端口（宿主放入的属性AdminPort），未设置时为6200
	 */
	public int getAdminPort() {
		return Integer.parseInt(getProperty("AdminPort", "6200"));
	}

	/**
	 * @return 启动模式（宿主放入的属性StartupMode）：1为管理服务器，2为受管服务器；未设置时为1
	 */
	public int getStartupMode() {
		return Integer.parseInt(getProperty("StartupMode", "1"));
	}

	/**
	 * @return 服务器名（宿主放入的属性ServerName），未设置时为localserver
	 */
	public String getServerName() {
		return getProperty("ServerName", "localserver");
	}

	/**
	 * @return 宿主放入的属性值，未设置时为null
	 */
	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	private String getProperty(String key, String defaultValue) {
		String value = properties.getProperty(key);
		return value == null || value.trim().length() == 0 ? defaultValue : value.trim();
	}
}
