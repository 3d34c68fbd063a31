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
	 * @return 是否嵌入式运行（属性Embedded）
	 */
	public boolean isEmbedded() {
		return Boolean.parseBoolean(properties.getProperty("Embedded"));
	}

	/**
	 * @return 管理端口（属性AdminPort），未设置时为RMI注册表的默认端口
	 */
	public int getAdminPort() {
		String port = properties.getProperty("AdminPort");
		return port == null ? java.rmi.registry.Registry.REGISTRY_PORT : Integer.parseInt(port.trim());
	}

	/**
	 * @return 本机地址（属性LocalIP），未设置时为null
	 */
	public String getLocalIP() {
		return properties.getProperty("LocalIP");
	}
}
