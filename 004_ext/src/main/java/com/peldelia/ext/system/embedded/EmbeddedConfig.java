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

}
