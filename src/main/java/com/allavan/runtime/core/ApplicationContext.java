/*
 * Holds one process-wide, eagerly created application context and derives the application's folder
 * and config-file paths from it. The server home and external config directory come from
 * ServerContext, and the application name comes from setAppName. The config path has two layouts.
 * With no external config directory it is server home plus "/config". With one it is that
 * directory, then the application name, then "/config". Every config file getter builds on
 * getApplicationConfigPath. Both work folders build on the server home.
 */
package com.allavan.runtime.core;

import com.allavan.system.ServerContext;
import com.allavan.system.utility.StringUtil;

/**
 * Application上下文
 * 
 */
public class ApplicationContext {
    
    /**
     * Set through setAppName and read by getApplicationConfigPath when an external config
     * directory exists, so set it before asking for config paths in that case.
     */
    private String appName = null;

    private String earRealPath = null;

    private String warRealPath = null;

    private String webContextPath = null;

    private boolean isStartFinished = false;

    /**
     * Created when the class loads, and the private constructor stops any other instance, so every
     * caller of getInstance shares this one object and its fields.
     */
    private static ApplicationContext applicationContext = new ApplicationContext();

    private ApplicationContext() {

    }

    /**
     * 获得上下文实例，<b>public for system internal.</b>
     * 
     * @return ApplicationContext
     */
    public static ApplicationContext getInstance() {
        return applicationContext;

    }

    /**
     * 获取Eos安裝目录
     * 
     * @return Eos安裝目录
     */
    public String getEOS_HOME() {
        // Returns the same value as getApplicationWorkPath, because both read the server home.
        return ServerContext.getInstance().getServerHome();
    }

    /**
     * 获取应用名称
     * 
     * @return 应用名称
     */
    public String getAppName() {
        return appName;
    }

    /**
     * 设置应用的名称
     * 
     * @param appName - 应用名称
     */
    public void setAppName(String appName) {
        this.appName = appName;

    }

    /**
     * 获得当前应用的工作目录
     * 
     * @return 当前应用的工作目录
     */
    public String getApplicationWorkPath() {
        // The work path is the server home itself, not a folder for each application, so all work
        // folders below sit under the server home.
        return ServerContext.getInstance().getServerHome();
    }

    /**
     * 获得当前应用的配置目录
     * 
     * @return 当前应用的配置目录
     */
    public String getApplicationConfigPath() {
        // Reads the external directory again in each branch rather than caching it, so a change in
        // ServerContext shows up on the next call; e.g. external "/ext" and app name "shop" give
        // "/ext/shop/config".
        if (ServerContext.getInstance().getExternalConfigDir() == null) {
            // 未配置外部配置目录时，使用安装目录下的config
            return StringUtil.concat(ServerContext.getInstance().getServerHome(),
                    "/config");
        }
        else {
            // 外部配置目录下按应用名称区分的config目录
            return StringUtil.concat(
                    ServerContext.getInstance().getExternalConfigDir(), "/",
                    appName, "/config");
        }
    }

    /**
     * 获得当前应用的系统配置文件文件.
     * 
     * @return 当前应用的系统配置文件文件
     */
    public String getApplicationSysConfigurationFile() {
        // With the "/ext/shop/config" example this yields "/ext/shop/config/sys-config.xml".
        return StringUtil.concat(getApplicationConfigPath(), "/sys-config.xml");

    }

    /**
     * 获取当前应用的用户配置文件.
     * 
     * @return 当前应用的用户配置文件
     */
    public String getApplicationUserConfigurationFile() {
        return StringUtil.concat(getApplicationConfigPath(), "/user-config.xml");
    }

    /**
     * 获取当前应用的用户本地配置文件.
     * 
     * @return 当前应用的用户本地配置文件
     */
    public String getApplicationUserLocalConfigurationFile() {
        return StringUtil.concat(getApplicationConfigPath(),
                "/user-local-config.xml");
    }

    /**
     * 返回当前应用的系统级工作目录.
     * 
     * @return 返回当前应用的系统级工作目录
     */
    public String getApplicationSystemWorkingPath() {
        // E.g. a server home of "/opt/srv" gives "/opt/srv/work/system".
        return StringUtil.concat(getApplicationWorkPath(), "/work/system");
    }

    /**
     * 返回当前应用的用户级工作目录.
     * 
     * @return 返回当前应用的用户级工作目录
     */
    public String getApplicationUserWorkingPath() {
        return StringUtil.concat(getApplicationWorkPath(), "/work/user");
    }

    public String getEarRealPath() {
        return earRealPath;
    }

    public String getWarRealPath() {
        return warRealPath;
    }

    public String getWebContextPath() {
        return webContextPath;
    }

    public boolean isStartFinished() {
        return isStartFinished;
    }

    @Override
    public String toString() {

        // Joins the name and both work paths, each entry ended by ";", for logs and debugging.
        StringBuffer sb = new StringBuffer();

        sb.append("App name:" + this.getAppName()).append(";");
        sb.append("App user working path:" + this.getApplicationUserWorkingPath()).append(";");
        sb.append("App sys working path:" + this.getApplicationSystemWorkingPath()).append(";");

        return sb.toString();
    }

}
