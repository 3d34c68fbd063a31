/*
 * Lets a managed server read group configuration and the HTTP port from the admin server, and
 * report its sync state back.
 */
package com.allavan.internal.system.deploy.mbean;

/**
 * 管理服务器上一个应用的MBean：受管服务器从它取应用配置并回报同步状态
 */
public interface ApplicationMBean {

	int getHttpPort();

	/**
	 * @return 组groupName的应用配置目录（相对应用的路径）
	 */
	String getApplicationConfig(String groupName);

	void setSynchronized(String serverName, boolean synchronizedConfig);
}
