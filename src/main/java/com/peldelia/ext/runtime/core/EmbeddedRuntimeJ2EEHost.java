/*
 * Starts and stops the runtime inside a servlet container as a ServletContextListener. On startup
 * it first marks the shared static environment flag in RuntimeDefaultHost as J2EE. It then runs
 * the RuntimeCoreHelper steps in a fixed order: context info, trace log config, system service,
 * app config sync, MBean registration, RuntimeManager.start and persisting basic info. Last, it
 * sets ApplicationContext's private isStartFinished field to true. Shutdown stops the runtime
 * before removing the MBean and system service, then resets that field to false. Startup errors
 * are rethrown wrapped, while shutdown errors are only printed.
 */
package com.peldelia.ext.runtime.core;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.utility.StringUtil;
import com.peldelia.runtime.core.impl.RuntimeCoreHelper;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 启动运行期构件的ServletContextListener实现(基于J2EE服务器，不基于OSGi环境)
 */
public class EmbeddedRuntimeJ2EEHost implements ServletContextListener {

	/**
	 * <pre>
	 * 1.通知环境为J2ee（setJ2eeEnv(true);）
	 * 2.初始化上下文的基本信息
	 * 3.初始化日志服务信息
	 * 4.启动系统服务
	 * 5.同步应用配置（AppConfig.xml中的配置）
	 * 6.注册RuntimeMBean
	 * 7.开启RuntimeManager
	 * 8.持久化上下文中的基本信息
	 * </pre>
	 */
	public void contextInitialized(ServletContextEvent event) {
		// Set first because the flag is static and shared, and constructing a RuntimeDefaultHost
		// earlier in the same class loader would have left it false.
		RuntimeDefaultHost.setJ2eeEnv(true);
		long begin = System.currentTimeMillis();
		ApplicationContext applicationContext = ApplicationContext.getInstance();
		// Drives the message in the finally block; it becomes true only when starupSystemService
		// reports success.
		boolean systemServiceStarted = false;
		try {
			ServletContext context = event.getServletContext();

			RuntimeCoreHelper.initContextBasicInfo(context);
			RuntimeCoreHelper.registerTraceLogConfig();
			
			// start system service
			systemServiceStarted = RuntimeCoreHelper.starupSystemService();
			// A false return is turned into an exception so that config sync, MBean registration
			// and RuntimeManager.start are skipped and the catch block handles it like any other
			// failure.
			if (!systemServiceStarted) {
				throw new RuntimeException("System Service failed to start due to error.");
			}

			// sync app config
			RuntimeCoreHelper.synchronizeAppConfig();
			
			RuntimeCoreHelper.registerRuntimeMBean();
			RuntimeManager.start();

			RuntimeCoreHelper.persistBasicInfo();
			// Written by reflection on a private field, and done last so the flag becomes true
			// only after every earlier step returned normally.
			RuntimeCoreHelper.writePrivateFieldValue(ApplicationContext.class, applicationContext, "isStartFinished", true);
			
		} catch (Throwable e) {
			// Any error, even one thrown after the system service started, makes the finally block
			// print the failure message.
			systemServiceStarted = false;
			e.printStackTrace();
			// Wrapped and rethrown so the failure propagates out of contextInitialized instead of
			// being swallowed after printing.
			throw new RuntimeException(e);
		} finally {
			// Elapsed time uses integer division, so a 1999 ms startup prints 1 s.
			if (systemServiceStarted)
				System.out.println(StringUtil.concat(new Object[] { "[", applicationContext.getAppName(),
						"] startup in ", Long.valueOf((System.currentTimeMillis() - begin) / 1000L), " s." }));
			else
				System.out.println(StringUtil.concat(new Object[] { "ERROR: [", applicationContext.getAppName(),
						"] not started due to errors." }));
		}
	}

	/**
	 * <pre>
	 * 1.关闭RuntimeManager
	 * 2.RuntimeMBean的注销
	 * 3.停止系统服务
	 * 4.清空TraceLogger集合
	 * </pre>
	 */
	public void contextDestroyed(ServletContextEvent event) {
		long begin = System.currentTimeMillis();
		ApplicationContext applicationContext = ApplicationContext.getInstance();
		try { 
			// Runs in roughly the reverse order of startup, so listeners are stopped before the
			// MBean and system service are removed.
			RuntimeManager.stop();

			// unregister RuntimeMBean from MBeanServer.
			RuntimeCoreHelper.unregisterRuntimeMBean();

			RuntimeCoreHelper.stopSystemService();
			TraceLoggerFactory.unRegister();
			RuntimeCoreHelper.writePrivateFieldValue(ApplicationContext.class, applicationContext, "isStartFinished", false);
		} catch (Exception e) {
			// An exception skips the remaining steps after it, such as unRegister and the flag
			// reset, and is only printed; the stop time is still printed by the finally block.
			e.printStackTrace();
		} finally {
			System.out.println(StringUtil.concat(new Object[] { "[", applicationContext.getAppName(), "] stop in ",
					Long.valueOf((System.currentTimeMillis() - begin) / 1000L), " s." }));
		}
	}
	
}
