package com.peldelia.ext.runtime.core;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.management.ObjectNameFactory;
import com.peldelia.ext.system.management.LocalMBeanServerFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * <code>RuntimeDefaultHost</code> be used to start and stop the
 * application as a standard Java Program.
 *
 */
public class RuntimeDefaultHost {

	private static Logger logger = TraceLoggerFactory.getLogger(RuntimeDefaultHost.class);
	
	/**
	 * Stays true until a RuntimeDefaultHost is constructed. Being static, that flips it for the
	 * whole JVM, and nothing sets it back.
	 */
	private static boolean IS_J2EE_ENV = true;
	
	public static boolean isJ2eeEnv() {
		return IS_J2EE_ENV;
	}

	public RuntimeDefaultHost(String eos_home, String appName) {
		String EOS_HOME = "EOS_HOME";
		// Set as a JVM-wide system property before the application context is touched.
		System.setProperty(EOS_HOME,eos_home);
		
		ApplicationContext appContext = ApplicationContext.getInstance();
		appContext.setAppName(appName);

		if (logger.isTraceEnabled()) {
			logger.trace("ApplicationContext info:" + appContext);
		}
		
		IS_J2EE_ENV = false;
	}

	public void start() {
		//Register the RuntimeMBean to the local JMX app
		MBeanServer localMbs = LocalMBeanServerFactory.getLocalMBeanServer();
		String type = "management";
		String appName =ApplicationContext.getInstance().getAppName();
		String mbeanName = "RuntimeMBean";

		ObjectName name = ObjectNameFactory.buildObjectName(type, appName, mbeanName);
		try {
			// Checking first lets start be called again without a duplicate-registration failure.
			// Errors are only logged, so RuntimeManager still starts.
			if (!localMbs.isRegistered(name)) {
				com.allavan.runtime.core.mbean.Runtime runtimeMBean = new com.allavan.runtime.core.mbean.Runtime();
				localMbs.registerMBean(runtimeMBean, name);
				if (logger.isTraceEnabled()) {
					logger.trace("Register RuntimeMBean success");
				}
			} else {
				if (logger.isTraceEnabled()) {
					logger.trace("The RuntimeMBean has been already registed.");
				}
			}
		} catch (Exception e) {
			logger.error("Register RuntimeMBean error.", e);
		}

		RuntimeManager.start();
	}

	/**
	 * The MBean stays registered; a later start finds it and skips registration.
	 */
	public void stop() {
		RuntimeManager.stop();
	}
}
