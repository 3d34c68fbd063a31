/*
 * Holds the settings that FileDeployerHelper.deploy reads. A non-empty remote IP makes deploy
 * refuse the request, while a non-blank eosHome together with appName and projectDir selects local
 * deployment. Every field starts null or zero until its setter is called.
 */
package com.peldelia.ext.system.deploy.file;

import java.io.File;

/**
 * <p>
 * Description: 项目部署配置类
 * </p>
 * 
 */
public class ProjectDeployConfig {

	// eos.home目录
	private String eosHome;

	// 远程IP地址
	private String remoteIP;

	// 远程控制台端口号
	private int remotePort;

	// 应用名称
	private String appName;

	// 项目部署目录对应的文件目录
	private java.io.File projectDir;

	// 配置服务器信息
	private java.io.File configDir;

	public File getConfigDir() {
		return configDir;
	}

	public void setConfigDir(File configDir) {
		this.configDir = configDir;
	}

	public File getProjectDir() {
		return projectDir;
	}

	public void setProjectDir(File projectDir) {
		this.projectDir = projectDir;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getEosHome() {
		return eosHome;
	}

	public void setEosHome(String eosHome) {
		this.eosHome = eosHome;
	}

	public String getRemoteIP() {
		return remoteIP;
	}

	public void setRemoteIP(String remoteIP) {
		this.remoteIP = remoteIP;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	/**
	 * <p>
	 * Description: 判断是否部署到本地服务器
	 * </p>
	 * 
	 * @return boolean
	 */
	public boolean isLocal() {
		// True for any non-null eosHome, even an empty one, and regardless of remoteIP.
		if (this.eosHome != null){
			return true;
		}
		
		return false;
	}
}
