package com.allavan.internal.system.domain;

/**
 * 域中的一个服务器
 */
public class ServerModel {

	private String name;

	private String groupName;

	private String ip;

	private int adminPort;

	private String appName;

	private boolean adminServer;

	private boolean group;

	/**
	 * 是否已从管理服务器同步过应用配置
	 */
	private boolean synchronizedConfig;

	public ServerModel(String name, String ip, int adminPort, String appName, boolean adminServer) {
		this.name = name;
		this.ip = ip;
		this.adminPort = adminPort;
		this.appName = appName;
		this.adminServer = adminServer;
	}

	public String getName() {
		return name;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getIp() {
		return ip;
	}

	public int getAdminPort() {
		return adminPort;
	}

	public String getAppName() {
		return appName;
	}

	public boolean isAdminServer() {
		return adminServer;
	}

	public boolean isGroup() {
		return group;
	}

	public boolean isSynchronized() {
		return synchronizedConfig;
	}

	public void setSynchronized(boolean synchronizedConfig) {
		this.synchronizedConfig = synchronizedConfig;
	}
}
