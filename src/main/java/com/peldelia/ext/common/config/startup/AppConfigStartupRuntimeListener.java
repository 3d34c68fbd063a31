/*
 * Registers and loads the application's system, user and user-local configurations when the
 * runtime starts, and undoes both steps when it stops. start registers each configuration under an
 * APP: key and then has ConfigurationHelper.initLoad process all three in the "app" scope. stop
 * unloads the same three in that scope first and then unregisters them in reverse order: local,
 * user, system. Both methods log the elapsed milliseconds at trace level.
 */
package com.peldelia.ext.common.config.startup;

import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.common.config.impl.ConfigurationHelper;
import com.peldelia.common.config.impl.ConfigurationRegister;

/**
 * Aplication级别配置文件的加载
 */
public class AppConfigStartupRuntimeListener implements IRuntimeListener {

	private static Logger log = TraceLoggerFactory.getLogger(AppConfigStartupRuntimeListener.class); 
	
	@Override
    public void start(RuntimeEvent event) {
    	long begin = System.currentTimeMillis();
    	log.trace("AppConfigStartupRuntimeListener start begin.");
    	
    	//将配置文件进行注册
    	ConfigurationRegister.register("APP:SYSTEM", event.getSystemConfiguration());
    	ConfigurationRegister.register("APP:USER", event.getUserConfiguration());
    	ConfigurationRegister.register("APP:LOCAL", event.getUserLocalConfiguration());
    	
    	// The array keeps the same order as the registrations above: system, user, then
    	// user-local.
    	Configuration[] configs = {event.getSystemConfiguration(),event.getUserConfiguration(),event.getUserLocalConfiguration()};
    	//初始化启动配置文件
    	ConfigurationHelper.initLoad(configs,"app");

		log.trace("AppConfigStartupRuntimeListener start end.({0})",new Object[]{Long.valueOf(System.currentTimeMillis() - begin)});

    }

    @Override
    public void stop(RuntimeEvent event) {
		long begin = System.currentTimeMillis();
		log.trace("AppConfigStartupRuntimeListener stop begin.");
		Configuration[] configs = {event.getSystemConfiguration(),event.getUserConfiguration(),event.getUserLocalConfiguration()};
		//卸载配置文件
		ConfigurationHelper.unLoad(configs, "app");

		// Unregistering comes after unLoad, so the configurations are still registered while they
		// are being unloaded.
		ConfigurationRegister.unRegisteUserLocalConfig();
		ConfigurationRegister.unRegisteUserConfig();
		ConfigurationRegister.unRegisteSystemConfig();
		log.trace("AppConfigStartupRuntimeListener stop end.({0})",new Object[]{Long.valueOf(System.currentTimeMillis() - begin)});
    }

}
