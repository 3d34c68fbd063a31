/*
 * Starts and stops the runtime by loading runtime listeners from handler-startup.xml in the
 * application config directory, registering them in IRuntimeListenerRegistry, and telling
 * IRuntimeListenerManager to start or stop them. A static isStoped flag shared by all callers
 * turns a repeated start or stop into a warning and an early return. Each start reloads the
 * listeners from the file, and each stop clears the registry, so a stop followed by a start
 * registers the file's listeners afresh.
 */
package com.peldelia.ext.runtime.core;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ptp.runtime.core.spi.handler.HandlerModel;
import com.peldelia.ptp.runtime.core.spi.handler.HandlerRegistry;
import com.peldelia.runtime.core.impl.IRuntimeListenerRegistry;

import java.io.File;

/**
 * 启动运行期构件的核心类
 */
public class RuntimeManager {
	
	private static Logger logger = TraceLoggerFactory.getLogger(RuntimeManager.class);
	
	private static String START_FILE_NAME = "handler-startup.xml";
	
	/**
	 * Starts true so the first start() proceeds, and start() clears it only after startListener
	 * returns, so an exception while starting leaves it true.
	 */
	private static boolean isStoped = true;
	
	/**
	 * 获取应用运行期环境描述对象
	 * @return ApplicationContext
	 */
	public static ApplicationContext getApplicationContext() {
		return ApplicationContext.getInstance();
	}
	
	/**
	 * 启动运行期环境，触发所有已注册的RuntimeListener的startup动作。
	 */
	public static void start(){
		// A second start without a stop in between is refused, so listeners are not registered and
		// started twice.
		if(!isStoped){
			if (logger.isWarnEnabled()) { // log
				logger.warn("Warning: The runtime has started,please stop first.");
			}
			return;
		}
		if(logger.isTraceEnabled()){ // log
			logger.trace("The runtime is starting...");
		}
		// Listeners must be registered before startListener runs, because start works on whatever
		// is in the registry at that moment.
		prepareRuntimeListener();
		IRuntimeListenerManager.INSTANCE.startListener();
		if(logger.isTraceEnabled()){ // log
			logger.trace("The runtime is started.");
		}
		isStoped = false;
	}
	
	/**
	 * 停止运行期环境，触发所有已注册的RuntimeListener的shutdown动作。
	 */
	public static void stop(){
		if(isStoped){
			if (logger.isWarnEnabled()) { // log
				logger.warn("Warning: The runtime has been stoped,please start first.");
			}
			return;
		}
		// Set before the listeners are stopped, so the runtime counts as stopped even if
		// stopListener throws.
		isStoped = true;
		if(logger.isTraceEnabled()){ // log
			logger.trace("The runtime is stoping....");
		}
		IRuntimeListenerManager.INSTANCE.stopListener();
		// Clearing the registry is what lets the next start reload the file without keeping the
		// old listener instances.
		IRuntimeListenerRegistry.INSTANCE.clearRuntimeListeners();
		if(logger.isTraceEnabled()){ // log
			logger.trace("The runtime is stoped.");
		}
	}
	
	/**
	 * 从应用配置目录下的handler-startup.xml加载运行期监听器并注册
	 */
	private static void prepareRuntimeListener(){
		// The config path comes from the shared ApplicationContext, so it must be set before
		// start() is called.
		File configDir = new File(ApplicationContext.getInstance().getApplicationConfigPath());
		// Loads handlers through RuntimeManager's class loader, reading elements named handler
		// with their id, handle-class and order attributes; the remaining arguments are passed as
		// given.
		HandlerRegistry<IRuntimeListener> listenerRegistry = HandlerRegistry.load(
				RuntimeManager.class.getClassLoader(),
				configDir, START_FILE_NAME, IRuntimeListener.class, "handler",
				"id", "handle-class", "order", 1000, true);		
		for (HandlerModel<IRuntimeListener> listenerModel : listenerRegistry.getEffectiveHandlerModels()){
			// Each effective handler is registered with the index taken from its model.
			IRuntimeListenerRegistry.INSTANCE.registerRuntimeListener(listenerModel.getHandler(), listenerModel.getIndex());
		}
	}
}
