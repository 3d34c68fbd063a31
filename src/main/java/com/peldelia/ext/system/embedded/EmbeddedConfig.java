/*
 * Holds the settings for running the server in embedded mode as plain mutable fields: server home,
 * working directory, IP, admin, JNDI and HTTP ports, external config directory, WAR directory, app
 * name and start-up mode. Each setter overwrites its field with no checks except that the server
 * home is trimmed; nothing is shared between instances and no call order is needed.
 */
package com.peldelia.ext.system.embedded;

/**
 * <p>Description: 内嵌模式配置类</p>
 */
public class EmbeddedConfig {

    private String serverHome;

    private String serverWorkingDir;

    private String ip;

    /**
     * 0 means no admin port has been set.
     */
    private int adminPort = 0;

    /**
     * @return Returns the serverHome.
     */
    public String getServerHome() {
        // Already trimmed by setServerHome, so " /srv/home " set earlier comes back as
        // "/srv/home"; null if never set.
        return serverHome;
    }

    /**
     * @param serverHome The serverHome to set.
     */
    public void setServerHome(String serverHome) {
        // Trims the value and keeps null as null; the working dir and ip are stored as given.
        this.serverHome = (serverHome == null) ? null : serverHome.trim();
    }

    /**
     * 获取系统工作目录
     */
    public String getServerWorkingDir() {
        return serverWorkingDir;
    }

    /**
     * 设置系统工作目录
     * 
     * @param serverWorkingDir
     */
    public void setServerWorkingDir(String serverWorkingDir) {
        this.serverWorkingDir = serverWorkingDir;
    }

    /**
     * Returns 0 until setAdminPort is called; a negative or out-of-range port is stored unchanged.
     */
    public int getAdminPort() {
        return adminPort;
    }

    public void setAdminPort(int adminPort) {
        this.adminPort = adminPort;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Int ports left unset read as 0, the same as the admin port default.
     */
    private int jndiPort;

    private int httpPort;

    /**
     * 外置配置文件根目录，没有时为null
     */
    private String externalConfigDir;

    private String warDir;

    private String appName;

    /**
     * 1为管理服务器模式，0为未设置
     */
    private int startUpMode;

    public int getJndiPort() {
        return jndiPort;
    }

    public void setJndiPort(int jndiPort) {
        this.jndiPort = jndiPort;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public String getExternalConfigDir() {
        return externalConfigDir;
    }

    public void setExternalConfigDir(String externalConfigDir) {
        this.externalConfigDir = externalConfigDir;
    }

    public void setWarDir(String warDir) {
        this.warDir = warDir;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getStartUpMode() {
        return startUpMode;
    }

    public void setStartUpMode(int startUpMode) {
        this.startUpMode = startUpMode;
    }

}
