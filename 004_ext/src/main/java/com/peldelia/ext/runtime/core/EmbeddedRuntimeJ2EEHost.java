package com.peldelia.ext.runtime.core;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.runtime.core.impl.RuntimeCoreHelper;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Embedded variant: starts the system services itself instead of requiring them to be running
 * already.
 */
public class EmbeddedRuntimeJ2EEHost implements ServletContextListener {

	private static Logger logger = TraceLoggerFactory
			.getLogger(EmbeddedRuntimeJ2EEHost.class);

	public void contextInitialized(ServletContextEvent event) {
		long begin = System.currentTimeMillis();
		
		ServletContext servletContext = event.getServletContext();
		// System services start before the application context is set, so they are in place for
		// every later step.
		RuntimeCoreHelper.embeddedSystemServiceStart(servletContext);
		
		// To new/set the ApplicationContext for withing this app
		RuntimeCoreHelper.initBasicApplicationContext(servletContext);

		RuntimeCoreHelper.registerTraceLogConfig();

		// Register the RuntimeMBean to the local JMX app
		RuntimeCoreHelper.registerRuntimeMBean();

		RuntimeManager.start();

		logger.info("{0} start spend {1} millitimes.",
				new Object[] { ApplicationContext.getInstance().getAppName(),
						Long.valueOf(System.currentTimeMillis() - begin) });
	}

	public void contextDestroyed(ServletContextEvent event) {
		long begin = System.currentTimeMillis();

		// Teardown reverses startup: runtime, then MBean, then system services.
		RuntimeManager.stop();

		RuntimeCoreHelper.unregisterRuntimeMBean();

		RuntimeCoreHelper.embeddedSystemServiceStop();
		
		logger.info("{0} stop spend {1} millitimes.", new Object[] {
				ApplicationContext.getInstance().getAppName(),
				Long.valueOf(System.currentTimeMillis() - begin) });

		// Unregistered last so the timing message above can still be logged.
		TraceLoggerFactory.unRegister();
	}
}
