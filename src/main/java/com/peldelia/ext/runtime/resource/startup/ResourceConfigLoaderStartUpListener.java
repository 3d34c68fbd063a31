/*
 * Copies runtime settings from the three configurations carried by the start event into static
 * setters on RuntimeHelper: hot update interval, lazy loading and excluded files from the system
 * configuration, distribution and server settings from the user local configuration, and the
 * WebService prefix and WsLocation properties from the user configuration. Each value is parsed
 * and stored on its own, so one bad value affects only its own setting. stop resets only the
 * interval to 0 and lazy loading to false.
 */
package com.peldelia.ext.runtime.resource.startup;

import com.allavan.infra.config.Configuration;
import com.allavan.infra.config.Configuration.Group;
import com.allavan.infra.config.Configuration.Value;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.runtime.resource.RuntimeHelper;

import java.util.Map;

public class ResourceConfigLoaderStartUpListener implements IRuntimeListener {
	
	
	
	/**
	 * These names are passed as module, group and key to getConfigValue.
	 */
	private String  moduleName = "Runtime";
	private String  loadingGroupName = "Loading";
	private String  loadingKeyName = "Lazy";
	private String  monitorGroupName = "Monitor";
	private String  monitorKeyName = "Interval";
	private String  excludeKeyName = "Exclude";
	
	/**
	 * All distribution settings are read from module DistributeRuntime, group DistributeMode.
	 */
	private String distributeModuleName = "DistributeRuntime";
	private String distributeGroupName = "DistributeMode";
	private String defaultAppName = "DefaultAppName";
	
	private String uddiServerIp = "ServerIp";
	private String uddiServerPort = "ServerPort";
	private String uddiAppName = "ServerAppName";
	private String serviceLocateMode = "ServiceLocateMode";
	private String serverMode = "ServerMode";		
	private static Logger logger = TraceLoggerFactory.getLogger(ResourceConfigLoaderStartUpListener.class);

	public ResourceConfigLoaderStartUpListener() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.allavan.runtime.core.IRuntimeListener#start(com.allavan.runtime.core.RuntimeEvent)
	 */
	@SuppressWarnings("unchecked")
	public void start(RuntimeEvent envent) {
		Configuration sysConfiguration = envent.getSystemConfiguration();
		Configuration userLocalConfiguration = envent.getUserLocalConfiguration();
		Configuration userConfiguration = envent.getUserConfiguration();
		// 获取系统配置中的热更新间隔、延迟加载及排除文件配置
		String hotUpdateInterval = sysConfiguration.getConfigValue(moduleName, monitorGroupName, monitorKeyName);
		String lazyLoading = sysConfiguration.getConfigValue(moduleName, loadingGroupName, loadingKeyName);
		String excludedFile = sysConfiguration.getConfigValue(moduleName, monitorGroupName, excludeKeyName);
		
		/** 分布式支持配置 **/
		String varDefaultAppName = userLocalConfiguration.getConfigValue(distributeModuleName, distributeGroupName, defaultAppName);
		String varUDDIServerIp = userLocalConfiguration.getConfigValue(distributeModuleName, distributeGroupName, uddiServerIp);
		String varUDDIServerPort = userLocalConfiguration.getConfigValue(distributeModuleName, distributeGroupName, uddiServerPort);
		String varUDDIAppName = userLocalConfiguration.getConfigValue(distributeModuleName, distributeGroupName, uddiAppName);		
		String varServiceLocateMode = userLocalConfiguration.getConfigValue(distributeModuleName, distributeGroupName, serviceLocateMode);		
		String varServerMode = userLocalConfiguration.getConfigValue(distributeModuleName, distributeGroupName, serverMode);				
		
		/**WebService prefix**/
		String webServicePrefix = userConfiguration.getConfigValue("WebService", "WSDL", "DefultNameSpace");
		// The prefix is set only when present and non-empty; otherwise whatever RuntimeHelper
		// already holds stays.
		if(webServicePrefix!=null&&webServicePrefix.length()>0){
			RuntimeHelper.setWebServciePrefix(webServicePrefix);
		}
		boolean isLoadingModel = false;
		try{
			// Boolean.valueOf never throws and gives true only for "true" ignoring case, so a
			// missing or misspelled value turns lazy loading off instead of reaching the catch.
			isLoadingModel = Boolean.valueOf(lazyLoading).booleanValue();			
			RuntimeHelper.setLoadingMode(isLoadingModel);
			if (logger.isTraceEnabled()){
				logger.trace("Read the lazy loading model, the value is " + isLoadingModel);
			}
		}catch(Exception ex){
			if (logger.isErrorEnabled()){
				logger.error("Read the lazy loading model error ,the set value is " + lazyLoading );
			}
		}
		try{
			// A missing or non-numeric interval throws NumberFormatException; the error is logged
			// and the interval is left as it was.
			int interval = Integer.parseInt(hotUpdateInterval);
			RuntimeHelper.setHotUpdateInterval(interval);
			if (logger.isTraceEnabled()){
				logger.trace("Read the hot update interval, the value is " + interval);
			}
		}catch(Exception ex){
			if (logger.isErrorEnabled()){
				logger.error("Read the hot update interval error ,the set value is " + hotUpdateInterval );
			}
		}
		if (logger.isTraceEnabled()){
			logger.trace("Read the exclude file, the value is " + excludedFile);
		}
		// Passed on even when the value is null.
		RuntimeHelper.setExcludedFile(excludedFile);
		
		try{		
			// The port falls back to 6199 both when it is absent and when it is not a number.
			if(varUDDIServerPort==null){
				RuntimeHelper.setServerPort(6199);
				if (logger.isTraceEnabled()){
					logger.trace("The remote uddi server is not set,set the port to default 6199");
				}				
			}else{
				int port = Integer.parseInt(varUDDIServerPort);
				RuntimeHelper.setServerPort(port);
				if (logger.isTraceEnabled()){
					logger.trace("Read the remote uddi server port, the value is " + port);
				}
			}
		}catch(Exception ex){
			RuntimeHelper.setServerPort(6199);
			if (logger.isErrorEnabled()){
				logger.error("Read the remote uddi server port error,set the port to default 6199");
			}
		}
						
		// Server ip, default app name and server app name are passed on even when null, while
		// locate mode and server mode keep their previous values when absent.
		RuntimeHelper.setServerIp(varUDDIServerIp);
		RuntimeHelper.setDefaultAppName(varDefaultAppName);
		if(varServiceLocateMode!=null){
			RuntimeHelper.setServiceLocateMode(varServiceLocateMode);
		}
		RuntimeHelper.setServerAppName(varUDDIAppName);
		if(varServerMode!=null){
			RuntimeHelper.setServerMode(varServerMode);
		}
		// Every value in group Property of module WsLocation is added under its own name and
		// value; the map keys themselves are not used.
		Group group = userConfiguration.getGroup(WsLocationModuleName, WsLocationGroupName);
		if(group!=null){
			Map<String, Value> values = group.getValues();
			if(values!=null){
				for(String key:values.keySet()){
					Value va = values.get(key);
					String pName = va.getName();
					String pValue = va.getValue();
					RuntimeHelper.addWsLocation(pName,pValue);
				}
			}
		}
	}
	/**
	 * These static names are declared after start but are initialized when the class loads, before
	 * any start call.
	 */
	private static String WsLocationModuleName = "WsLocation";
	private static String WsLocationGroupName = "Property";
	/* (non-Javadoc)
	 * @see com.allavan.runtime.core.IRuntimeListener#stop(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void stop(RuntimeEvent envent) {
		// Only these two settings are reset; port, names, prefix and WsLocation entries keep their
		// values after stop.
		RuntimeHelper.setHotUpdateInterval(0);
		RuntimeHelper.setLoadingMode(false);
	}

}
