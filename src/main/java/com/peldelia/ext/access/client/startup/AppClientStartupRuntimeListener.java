/*
 * On application start, hands the application's class loader to the EJB beans and the method
 * caller, then publishes the local method caller over RMI. On stop, it withdraws that publication.
 * The published name, application name plus DEFAULT_SERVICE_NAME on the admin port, is the one
 * RMIToolkit.createCaller() connects to. In both phases, failures are only logged.
 */
package com.peldelia.ext.access.client.startup;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.ServerContext;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.access.client.RMIToolkit;
import com.peldelia.ext.access.ejb.CMTServiceBean;
import com.peldelia.ext.access.ejb.mdb.MDBAsynCallBean;
import com.peldelia.ext.access.ejb.mdb.MDBAsynCallbackBean;
import com.peldelia.ext.system.management.RmiService;
import com.peldelia.ext.system.method.LocalMethodCaller;

/**
 * 类功能描述：针对Access的客户端启动的运行时监听器
 */
public class AppClientStartupRuntimeListener implements IRuntimeListener {

	private static final Logger logger = TraceLoggerFactory
			.getLogger(AppClientStartupRuntimeListener.class);

	/**
	 * 在应用启动时触发
	 */
	public void start(RuntimeEvent envent) {
		if (logger.isTraceEnabled()) {
			logger.trace("AppClientStartupRuntimeListener starting begin");
		}
		// 注册RMI远程方法调用服务
		ClassLoader appClassLoader = AppClientStartupRuntimeListener.class.getClassLoader();
		
		String appName  = ApplicationContext.getInstance().getAppName();
		
		// 平坦类路径下没有单独的war类加载器，不设置EJB的类加载器
		if(!"tomcat".equals(ServerContext.getInstance().getAppServerType()) && !ServerContext.getInstance().isEmbedded()
				&& !appClassLoader.equals(CMTServiceBean.class.getClassLoader())){
			// Reached only on a server that is neither Tomcat nor embedded, and whose EJB classes
			// come from a different loader than this listener. The three beans then receive the
			// application's loader.
			CMTServiceBean.setAppClassLoader(appClassLoader);
			
			MDBAsynCallBean.setAppClassLoader(appClassLoader); // 异步调用给Loader设置值
			MDBAsynCallbackBean.setAppClassLoader(appClassLoader);// 异步调用给Loader设置值
		}
		
		// 注册RMI组件
		int port = ServerContext.getInstance().getAdminPort();
		try {
			LocalMethodCaller caller = LocalMethodCaller.getInstance();
			// The loader is set on the shared singleton before publishing, so it is in place
			// before any remote call can reach the caller.
			caller.setLoader(appClassLoader);
			// Bound to the local IP and the admin port, the same port RMIToolkit uses when it
			// builds its default URL.
			RmiService rmi = RmiService.getRmiService(ServerContext.getInstance().getLocalIP(), port, null, null);
			rmi.publish(appName + "/" + RMIToolkit.DEFAULT_SERVICE_NAME, caller);
		} catch (Exception e) {
			// The exception is logged and not rethrown, so the application still starts without
			// the RMI service.
			logger.error(e);
		}

		if (logger.isTraceEnabled()) {
			logger.trace("AppClientStartupRuntimeListener starting end");
		}

	}

	/**
	 * 在应用停止时触发，注销RMI组件
	 */
	public void stop(RuntimeEvent envent) {
		if (logger.isTraceEnabled()) {
			logger.trace("AppClientStartupRuntimeListener stopping begin");
		}
		String appName  = ApplicationContext.getInstance().getAppName();
		int port = ServerContext.getInstance().getAdminPort();
		try {
			RmiService rmi = RmiService.getRmiService(ServerContext.getInstance().getLocalIP(), port, null, null);
			// Unpublishes exactly the name that start published. A failure is logged and does not
			// stop shutdown.
			rmi.unpublish(appName + "/" + RMIToolkit.DEFAULT_SERVICE_NAME);
		} catch (Exception e) {
			logger.error(e);
		}
		if (logger.isTraceEnabled()) {
			logger.trace("AppClientStartupRuntimeListener stopping end");
		}
	}

}
