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
	 * @return 本机IP（属性LocalIP），未设置时为本机回环地址
	 */
	public String getLocalIP() {
		String ip = properties.getProperty("LocalIP");
		return ip == null || ip.length() == 0 ? java.net.InetAddress.getLoopbackAddress().getHostAddress() : ip;
	}

	/**
	 * @return 管理端口（属性AdminPort），未设置时为0
	 */
	public int getAdminPort() {
		String port = properties.getProperty("AdminPort");
		return port == null || port.length() == 0 ? 0 : Integer.parseInt(port.trim());
	}

	/**
	 * @return 宿主放入的属性值，未设置时为null
	 */
	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}
