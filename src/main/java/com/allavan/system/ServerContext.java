/*
 * Lazily creates one shared context under a class lock; clear() discards it, so the next
 * getInstance() builds an empty one. Several getters check the embedded cache first and return its
 * value when it reports embedded mode. Otherwise they read the host-supplied properties, and
 * getters with defaults treat blank values as absent and return trimmed values. Product details
 * always come from the ProductInfo held by the embedded cache.
 */
package com.allavan.system;

import com.peldelia.ext.system.embedded.AppServerInfo;
import com.peldelia.ext.system.embedded.EmbeddedSystemCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * 服务器上下文：服务器主目录取自宿主设置的系统属性（ConstantsUtil的KN_SERVER_HOME），
 * 其余信息取自宿主放入的属性（如startup.conf的内容）；嵌入式启动时，主目录、IP、端口、
 * 外置配置目录与启动模式取自EmbeddedSystemCache。产品信息取自服务器主目录下的version文件。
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
		// putAll merges, so keys not present in props keep their earlier values.
		properties.putAll(props);
	}

	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	public String getServerHome() {
		if (isEmbeddedCache()) {
			return EmbeddedSystemCache.getInstance().getServerHome();
		}
		return System.getProperty(ConstantsUtil.getConstantValue("KN_SERVER_HOME"));
	}

	/**
	 * @return 外部配置目录，未设置时为null
	 */
	public String getExternalConfigDir() {
		String dir = isEmbeddedCache() ? EmbeddedSystemCache.getInstance().getConfigDir()
				: properties.getProperty("ExternalConfigDir");
		// An empty string counts as unset, so both "" and null give null.
		return dir == null || dir.length() == 0 ? null : dir;
	}

	/**
	 * @return 应用服务器类型（属性AppServerType），未设置时为探测到的类型（探测不到时为null）
	 */
	public String getAppServerType() {
		String type = properties.getProperty("AppServerType");
		return type == null ? AppServerInfo.getInstance().getAppServerType() : type;
	}

	/**
	 * @return 应用服务器版本（属性AppServerVersion），未设置时为探测到的版本
	 */
	public String getAppServerVersion() {
		String version = properties.getProperty("AppServerVersion");
		return version == null ? AppServerInfo.getInstance().getAppServerVersion() : version;
	}

	/**
	 * @return 是否内嵌模式（宿主放入的属性embedded）
	 */
	public boolean isEmbedded() {
		// True if the property parses as "true" (case-insensitive) or the embedded cache says so;
		// any other value, such as "yes", counts as false.
		return Boolean.parseBoolean(properties.getProperty("embedded")) || isEmbeddedCache();
	}

	/**
	 * @return 本机IP（宿主放入的属性LocalIP），未设置时为127.0.0.1
	 */
	public String getLocalIP() {
		if (isEmbeddedCache()) {
			return EmbeddedSystemCache.getInstance().getLocalIp();
		}
		return getProperty("LocalIP", "127.0.0.1");
	}

	/**
	 * @return 管理端口（宿主放入的属性AdminPort），未设置时为6200
	 */
	public int getAdminPort() {
		if (isEmbeddedCache()) {
			return EmbeddedSystemCache.getInstance().getAdminPort();
		}
		// The helper trims, so " 7001 " parses as 7001, but a non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(getProperty("AdminPort", "6200"));
	}

	/**
	 * @return JNDI端口（属性JndiPort），未设置时为0
	 */
	public int getJndiPort() {
		if (isEmbeddedCache()) {
			return EmbeddedSystemCache.getInstance().getEmbeddedConfig().getJndiPort();
		}
		return Integer.parseInt(getProperty("JndiPort", "0"));
	}

	/**
	 * @return 管理服务器IP（属性AdminServerIP），未设置时为本机IP
	 */
	public String getAdminServerIP() {
		// The default is computed first, so in embedded mode the fallback is the cached IP rather
		// than 127.0.0.1.
		return getProperty("AdminServerIP", getLocalIP());
	}

	/**
	 * @return 管理服务器端口（属性AdminServerPort），未设置时为本机管理端口
	 */
	public int getAdminServerPort() {
		return Integer.parseInt(getProperty("AdminServerPort", String.valueOf(getAdminPort())));
	}

	/**
	 * @return 启动模式（宿主放入的属性StartupMode）：1为管理服务器，2为受管服务器；未设置时为1
	 */
	public int getStartupMode() {
		// A cached mode of 0 means unset, so the code falls through to the StartupMode property,
		// whose default is 1.
		if (isEmbeddedCache() && EmbeddedSystemCache.getInstance().getEmbeddedConfig().getStartUpMode() != 0) {
			return EmbeddedSystemCache.getInstance().getEmbeddedConfig().getStartUpMode();
		}
		return Integer.parseInt(getProperty("StartupMode", "1"));
	}

	/**
	 * 许可决定的远程管理模式（属性ManagementMode）
	 */
	public void setManagementMode(boolean managementMode) {
		properties.setProperty("ManagementMode", String.valueOf(managementMode));
	}

	/**
	 * 许可决定的集群模式（属性ClusteredMode）
	 */
	public void setClusteredMode(boolean clusteredMode) {
		properties.setProperty("ClusteredMode", String.valueOf(clusteredMode));
	}

	/**
	 * @return 产品系列（version文件的productFamily）
	 */
	public String getProductFamily() {
		return getProductValue("productFamily");
	}

	public String getEosVersion() {
		return getProductValue("version");
	}

	public String getBuildNo() {
		return getProductValue("buildNo");
	}

	public String getBuildFullNo() {
		return getProductValue("buildFullNo");
	}

	/**
	 * @return 构建日期（version文件的buildDate，格式yyyy-MM-dd HH:mm），没有时为null
	 */
	public Date getBuildDate() {
		String date = getProductValue("buildDate");
		try {
			// A new formatter on each call avoids sharing a SimpleDateFormat, which is not
			// thread-safe; a value that does not match the pattern gives null instead of an
			// exception.
			return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date);
		} catch (ParseException e) {
			return null;
		}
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

	private String getProductValue(String key) {
		ProductInfo info = EmbeddedSystemCache.getInstance().getProductInfo();
		return info == null ? null : info.getValue(key);
	}

	private static boolean isEmbeddedCache() {
		return EmbeddedSystemCache.getInstance().isEmbedded();
	}

	private String getProperty(String key, String defaultValue) {
		String value = properties.getProperty(key);
		// Blank or whitespace-only values count as missing, so "  " returns the default; real
		// values come back trimmed.
		return value == null || value.trim().length() == 0 ? defaultValue : value.trim();
	}
}
