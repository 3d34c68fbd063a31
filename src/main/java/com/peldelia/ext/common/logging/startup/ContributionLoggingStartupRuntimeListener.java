/*
 * Registers and unregisters a contribution's log4j configuration as the contribution is loaded and
 * unloaded. On load it looks for META-INF/log4j-contribution.xml under the contribution location
 * and registers the file's absolute path under the contribution name. If the file does not exist,
 * it only logs a warning. On unload it unregisters that name, and a call with no metadata stops
 * with a warning; loadFinished does nothing.
 */
package com.peldelia.ext.common.logging.startup;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.runtime.resource.IContributionEvent;
import com.allavan.runtime.resource.IContributionListener;
import com.allavan.system.logging.Logger;

import java.io.File;

/**
 * log4j资源总监听器
 * 在contribution加载、卸载时注册或注销其日志配置文件
 */
public class ContributionLoggingStartupRuntimeListener implements IContributionListener {

	/**
	 * 日志跟踪类
	 */
	private static Logger log = TraceLoggerFactory.getLogger(ContributionLoggingStartupRuntimeListener.class);


	/**
	 * 加载 Listener.
	 */
	public void load(IContributionEvent event) {
		long begin = System.currentTimeMillis();
		log.trace("ContributionLoggingStartupRuntimeListener load begin.");
		ContributionMetaData metaData = event.getContributionMetaData();
		if(metaData == null) {
			log.warn("ContributionMetaData is null so that the load operate is stop.");
			return;
		}
		String contributionName = metaData.getName();
		String configPath = metaData.getContributionLocation();
		// With a null location, File(String, String) treats the child alone as the path, so the
		// file is then resolved against the working directory.
		File logFile = new File(configPath, "META-INF/log4j-contribution.xml");
		if(!logFile.exists()){
			log.warn("[contributionName={0}] [logfile={1}] is not exist!", new Object[] {contributionName, logFile.getAbsolutePath()});
		}else{
			TraceLoggerFactory.registerContributionConfiguration(contributionName, logFile.getAbsolutePath());
		}
		log.trace("ContributionLoggingStartupRuntimeListener load end.({0})", new Object[] {System.currentTimeMillis()-begin});
	}

	public void loadFinished (IContributionEvent event){
		
	}
	
	public void unLoad(IContributionEvent event) {
		long begin = System.currentTimeMillis();
		log.trace("ContributionLoggingStartupRuntimeListener unLoad begin.");
		ContributionMetaData metaData = event.getContributionMetaData();
		if(metaData == null) {
			log.warn("ContributionMetaData is null so that the unLoad operate is stop.");
			return;
		}
		String contributionName = metaData.getName();
		// Unregistering runs even if load found no file and registered nothing for this name.
		TraceLoggerFactory.unRegisterContributionConfiguration(contributionName);
		
		log.trace("ContributionLoggingStartupRuntimeListener unLoad end.({0})", new Object[] {System.currentTimeMillis()-begin});

	}

}
