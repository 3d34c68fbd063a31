/*
 * Holds process-wide embedded-server settings: a single instance wrapping an EmbeddedConfig plus
 * ProductInfo read from the server home's "version" file. The first initOnlyOnce call installs an
 * instance built from a parsed config. Otherwise getInstance lazily builds one from an empty
 * config and takes the embedded flag from ProductInfo, or from VersionUtil as a fallback. Getters
 * fill in defaults on demand, and the server-home and work-dir getters write them back into the
 * config. clear drops the instance but leaves initFlag set, so a later initOnlyOnce is ignored and
 * getInstance rebuilds from an empty config.
 */
package com.peldelia.ext.system.embedded;

import com.allavan.system.ProductInfo;
import com.allavan.system.utility.StringUtil;
import com.peldelia.ext.system.version.VersionUtil;

import java.io.File;

public class EmbeddedSystemCache {
	private boolean embeddedFlag = false;
	private EmbeddedConfig emConfig = new EmbeddedConfig(); 
	
	private ProductInfo productInfo;
	
	private static boolean initFlag = false;
	private static EmbeddedSystemCache instance;

	public boolean isEmbedded() {
		return embeddedFlag;
	}
	
	public ProductInfo getProductInfo()
	{
		return productInfo;
	}

	private EmbeddedSystemCache(boolean embeddedFlag, EmbeddedConfig emConfig) {
		this.embeddedFlag = embeddedFlag;
		if (emConfig != null)
			this.emConfig = emConfig;
	}

	public String getLocalIp() {
		if (StringUtil.isNullOrBlank(emConfig.getIp())) {
			return "127.0.0.1";
		}
		return emConfig.getIp();
	}

	public int getAdminPort() {
		// Zero means unset, so the default port 6200 applies.
		if (emConfig.getAdminPort() == 0) {
			return 6200;
		}
		return emConfig.getAdminPort();
	}

	public String getServerHome() {
		if(StringUtil.isNullOrBlank(emConfig.getServerHome())){
			// The EOS_HOME system property is stored back into the config, so later calls reuse
			// it; it can still be null.
			emConfig.setServerHome(System.getProperty("EOS_HOME"));
		}
		return emConfig.getServerHome();
	}

	/*
	 * defaults to <user.dir>/primetonwork_<adminPort> when not configured
	 */
	public String getServerWorkDir() {
		if (StringUtil.isNullOrBlank(emConfig.getServerWorkingDir())) {
			// For example, user.dir /opt/app with no port set gives /opt/app/primetonwork_6200.
			int adminPort = emConfig.getAdminPort();
			if (adminPort == 0) {
				adminPort = 6200;
			}
			String serverWorkDir = StringUtil.concat(new Object[]{System
					.getProperty("user.dir"),
					"/", "primetonwork"});
			serverWorkDir += "_" + adminPort;
			File serverWorkDirFile = new File(serverWorkDir);
			if (!serverWorkDirFile.exists()) {
				serverWorkDirFile.mkdirs();
			}
			emConfig.setServerWorkingDir(serverWorkDir);
		}
		return emConfig.getServerWorkingDir();
	}

	public static EmbeddedSystemCache getInstance(){
		if( instance == null ) {
			instance = new EmbeddedSystemCache(false, new EmbeddedConfig());
			try{
				instance.productInfo = ProductInfo.parse(new File(instance.getServerHome(),"version"));
				instance.embeddedFlag = Boolean.parseBoolean(instance.productInfo.getValue("embedded"));
			}catch (Throwable t) {
				// If both sources fail, embeddedFlag keeps its constructor value, false.
				try{
					instance.embeddedFlag = Boolean.parseBoolean(VersionUtil.getInstance().getEmbedded());
				}catch (Exception e) {
					//ignore
				}
			}
		}
		return instance;
	}
	
	
	public static void initOnlyOnce(boolean embeddedFlag, EmbeddedConfig emConfig){
		if(!initFlag){
			instance = new EmbeddedSystemCache(embeddedFlag, emConfig);
			try{
				// Unlike getInstance, the embedded flag here comes from the caller, not from the
				// version file.
				instance.productInfo = ProductInfo.parse(new File(instance.getServerHome(),"version"));
			}catch (Throwable t) {
			}
			initFlag = true;
		}
	}
	
	public static void clear(){
		instance = null;
	}

	public EmbeddedConfig getEmbeddedConfig() {
		return emConfig;
	}

	/**
	 * @return 外置配置文件根目录（EmbeddedConfig的externalConfigDir），没有时为null
	 */
	public String getConfigDir() {
		return emConfig.getExternalConfigDir();
	}
}
