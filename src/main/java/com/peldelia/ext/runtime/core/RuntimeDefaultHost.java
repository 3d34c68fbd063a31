package com.peldelia.ext.runtime.core;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.ConstantsUtil;
import com.allavan.system.logging.Logger;
import com.allavan.system.management.ObjectNameFactory;
import com.peldelia.ext.system.management.LocalMBeanServerFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * 启动运行期构件之默认实现(不依赖于对应的Servlet服务器，也不基于OSGi环境)
 */
public class RuntimeDefaultHost {

	private static Logger logger = TraceLoggerFactory.getLogger(RuntimeDefaultHost.class);

	/**
	 * Stays true until a RuntimeDefaultHost is constructed. This flag is static, so every host in
	 * the class loader shares it; the constructor sets it to false and RuntimeJ2EEHost sets it to
	 * true.
	 */
	private static boolean IS_J2EE_ENV = true;

	/**
	 * 是否基于J2EE环境
	 * 
	 * @return boolean 返回true或者false
	 */
	public static boolean isJ2eeEnv() {
		return IS_J2EE_ENV;
	}

	/**
	 * 设置是否处于J2EE环境
	 * 
	 * @param isJ2eeEnv
	 * @return void
	 */
	public static void setJ2eeEnv(boolean isJ2eeEnv) {
		IS_J2EE_ENV = isJ2eeEnv;
	}
	
	/**
	 * 设置服务器主目录与应用名，并标记为非J2EE环境
	 * @param serverHome，为服务器运行的主目录
	 * @param appName，表示应用的名字
	 */
	public RuntimeDefaultHost(String serverHome, String appName) {
		// 1.设置KN_SERVER_HOME
		String serverHomeKN = ConstantsUtil.getConstantValue("KN_SERVER_HOME");
		// The property name is read from the KN_SERVER_HOME constant, not written as a literal,
		// and is set before start() can run.
		System.setProperty(serverHomeKN, serverHome);
		// 2.设置appName
		ApplicationContext appContext = ApplicationContext.getInstance();
		appContext.setAppName(appName);
		if (logger.isTraceEnabled()) { // log
			logger.trace("ApplicationContext info:" + appContext);
		}
		
		// 3.设置J2EE_ENV
		IS_J2EE_ENV = false;
	}

	/**
	 * 注册RuntimeMBean并启动运行期
	 */
	public void start() {
		// 注册RuntimeMBean
		MBeanServer localMbs = LocalMBeanServerFactory.getLocalMBeanServer();
		String type = "management";
		String appName = ApplicationContext.getInstance().getAppName();
		String mbeanName = "RuntimeMBean";
		ObjectName name = ObjectNameFactory.buildObjectName(type, appName, mbeanName);
		try {
			// The MBean is registered only when absent, so start() can run again without a
			// duplicate registration. Any registration failure is only logged, and the runtime
			// still starts.
			if (!localMbs.isRegistered(name)) {
				localMbs.registerMBean(new com.allavan.runtime.core.mbean.Runtime(), name);
				if (logger.isTraceEnabled()) { // log
					logger.trace("Register RuntimeMBean success");
				}
			} else {
				if (logger.isTraceEnabled()) { // log
					logger.trace("The RuntimeMBean has been already registed.");
				}
			}
		} catch (Exception e) {
			logger.error("Register RuntimeMBean error.", e);
		}
		// 开启Runtime
		RuntimeManager.start();
	}

	/**
	 * This stops only the runtime; the RuntimeMBean registered in start() stays registered.
	 */
	public void stop() {
		RuntimeManager.stop();
	}

	/**
	 * 以普通Java程序启动运行期，运行至JVM退出（如Ctrl-C）时停止
	 * @param args 服务器主目录与应用名
	 */
	public static void main(String[] args) throws InterruptedException {
		final RuntimeDefaultHost host = new RuntimeDefaultHost(args[0], args[1]);
		host.start();
		Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
		Thread.currentThread().join();
	}
}
