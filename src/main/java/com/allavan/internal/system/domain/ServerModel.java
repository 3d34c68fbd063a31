/*
 * Extends the base server model with an application name and an admin flag, both fixed at
 * construction, plus a mutable flag recording whether configuration has been synchronised.
 */
package com.allavan.internal.system.domain;

/**
 * 域中的一个服务器：名称、IP与管理端口之外，还有其上的应用名和是否管理服务器
 */
public class ServerModel extends com.allavan.system.server.mbean.ServerModel {

	private static final long serialVersionUID = 1L;

	private String appName;

	private boolean adminServer;

	private boolean group;

	/**
	 * 是否已从管理服务器同步过应用配置
	 */
	private boolean synchronizedConfig;

	/**
	 * @param groupName 所属组名，独立服务器为null
	 */
	public ServerModel(String name, String groupName, String ip, int adminPort, String appName, boolean adminServer) {
		// groupName is passed to the base model unchanged, so a standalone server keeps a null
		// group name.
		super(name, groupName, ip, adminPort);
		this.appName = appName;
		this.adminServer = adminServer;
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
