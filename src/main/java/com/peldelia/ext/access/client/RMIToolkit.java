/*
 * Builds RMI clients of IPortableCaller and refuses to do so while the hosting application is
 * known not to be started. The no-argument createCaller targets the service that
 * AppClientStartupRuntimeListener publishes, so both must agree on the admin port, the application
 * name and DEFAULT_SERVICE_NAME. For example, with application name demo and the system property
 * unset, it connects to localhost on the admin port under the path demo/EOS-RMIService.
 * DEFAULT_SERVICE_NAME is read once, when the class is initialised.
 */
package com.peldelia.ext.access.client;

import com.allavan.access.client.exception.EOSAccessRuntimeException;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.system.ServerContext;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.method.IPortableCaller;
import com.peldelia.ext.runtime.core.RuntimeDefaultHost;
import com.peldelia.ext.system.helper.ApplicationHelper;
import com.peldelia.ext.system.management.RmiServiceClient;

/**
 * 说明：一个RMI的工具类
 */
public class RMIToolkit {
	/**
	 * 服务尚未准备好
	 */
	public static final String SERVICE_NOT_AVAILABLE = "remote service is not available!";

	/**
	 * 默认的RMI服务名称，可通过系统属性指定
	 */
	
	public static final String DEFAULT_SERVICE_NAME = System.getProperty("com.peldelia.common.remote.rmi.default", "EOS-RMIService");

	/**
	 * 根据服务URL，建立IPortableCaller实例
	 * 
	 * @param serviceURL
	 *            服务端的URL
	 * @return 实例
	 * @throws Exception
	 *             异常
	 */
	public static IPortableCaller createCaller(String serviceURL) throws Exception {
		// The start check runs before any remote lookup, so no client is built for an application
		// reported as not started.
		if (!isApplicationStarted()) {
			throw new EOSAccessRuntimeException(EOSAccessRuntimeException.CLIENT_12000092);
		}
		return RmiServiceClient.getRemoteObject(serviceURL, IPortableCaller.class);
	}

	/**
	 * Returns false only inside a J2EE server, when the application cannot be found or reports
	 * that it has not started. Outside J2EE, and whenever the lookup throws, the application
	 * counts as started.
	 */
	private static boolean isApplicationStarted() {
		// J2EE服务器环境下，判断应用是否处于已经启动的状态，单机环境下，直接认为已经启动
		if (RuntimeDefaultHost.isJ2eeEnv()) {
			try {
				ApplicationModel app = ApplicationHelper.findApplication(ApplicationContext.getInstance().getAppName());
				if (app == null) {
					return false;
				}
				return app.isStarted();
			} catch (Throwable t) {
				// 出现异常时静默处理，视为已经启动
				return true;
			}
		}

		return true;
	}

	/**
	 * 建立IPortableCaller实例
	 * 
	 * @return 实例
	 * @throws Exception
	 *             异常
	 */
	public static IPortableCaller createCaller() throws Exception {
		// 与AppClientStartupRuntimeListener发布时的端口与名称一致
		return createCaller("rmi://localhost:" + ServerContext.getInstance().getAdminPort() + "/"
				+ ApplicationContext.getInstance().getAppName() + "/" + DEFAULT_SERVICE_NAME);
	}
}
