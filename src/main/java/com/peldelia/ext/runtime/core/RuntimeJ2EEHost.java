/*
 * Starts this web application's runtime when the servlet container initializes the context, and
 * stops it on shutdown. Startup first sets up a basic application context. It returns early if the
 * system service is not running, or if the startup mode is 2 and the app has one of the two
 * governor names. Otherwise it sets trace logging to INFO, synchronizes the app config, registers
 * the runtime MBean, starts RuntimeManager and registers the trace log config listener. Shutdown
 * stops RuntimeManager, unregisters the MBean and then unregisters the trace logger factory; both
 * paths log their elapsed time when they run to the end.
 */
package com.peldelia.ext.runtime.core;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.ServerContext;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.system.helper.ApplicationHelper;
import com.peldelia.ext.system.service.SystemService;
import com.peldelia.runtime.core.impl.RuntimeCoreHelper;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class RuntimeJ2EEHost implements ServletContextListener {

	private static Logger logger = TraceLoggerFactory.getLogger(RuntimeJ2EEHost.class);

	public void contextInitialized(ServletContextEvent event) {
		
		long begin = System.currentTimeMillis();
		
		//Set the ApplicationContext for withing this app
		ServletContext servletContext = event.getServletContext();
		// Runs before the service check, so the basic context is set even when startup returns
		// early.
		RuntimeCoreHelper.initBasicApplicationContext(servletContext);
		
		boolean isSystemStarted = SystemService.getInstance().isStarted();
		if (!isSystemStarted) {
			logger.warn("System service not started, EOS application will not start");
			return;
		}
		
		// startup mode 2: managed
		if (ServerContext.getInstance().getStartupMode() == 2) {
			String appName = ApplicationContext.getInstance().getAppName();
			// In mode 2 either name ends startup here, before any logging, config, MBean or
			// RuntimeManager work is done.
			if (appName.equals("eos-governor") || appName.equals("governor")) {
				System.out.println("[EOS_MSG]Governor application cannot start by managed way.");
				return;
			}
		}
		
		//Config the trace log level to INFO for withing this app
		RuntimeCoreHelper.configTraceLogToInfoLevel();

		ApplicationHelper.synchronizingApplicationConfig(ApplicationContext
				.getInstance().getAppName());
		
		//Register the RuntimeMBean to the local JMX app
		RuntimeCoreHelper.registerRuntimeMBean();
		
		// RuntimeManager starts after the MBean is registered and before the trace log config
		// listener is added.
		RuntimeManager.start();
		
		//Register the trace log config listenser for this app
		RuntimeCoreHelper.registerTraceLogConfig();
		
		// The elapsed time is the current time minus begin, so begin 1000 and a current time of
		// 1250 log 250.
		logger.info("{0} start spend {1} millitimes.", new Object[] {
				ApplicationContext.getInstance().getAppName(),
				Long.valueOf(System.currentTimeMillis() - begin) });
	}

	public void contextDestroyed(ServletContextEvent event) {
		long begin = System.currentTimeMillis();

		if (ServerContext.getInstance().getStartupMode() == 2) {
			String appName = ApplicationContext.getInstance().getAppName();
			// Only the exact name "eos-governor" is checked here, so a managed app named
			// "governor" goes through the stop steps.
			if (appName.equals("eos-governor")) {
				System.out.println("[EOS_MSG]Governor application cannot stop by managed way.");
				return;
			}
		}
		
		// Shutdown reverses the startup order: RuntimeManager stops before its MBean is
		// unregistered.
		RuntimeManager.stop();
		
		RuntimeCoreHelper.unregisterRuntimeMBean();
		
		logger.info("{0} stop spend {1} millitimes.", new Object[] {
				ApplicationContext.getInstance().getAppName(),
				Long.valueOf(System.currentTimeMillis() - begin) });
		
		// Comes after this listener's last log call.
		TraceLoggerFactory.unRegister();
	}
}
