/*
 * Reads the configured JMX protocol and opens connections to remote MBean servers, merging
 * credentials and a class loader into the JMX environment.
 */
package com.allavan.system.management;

import com.allavan.system.ServerContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * 远程MBeanServer的连接工厂
 */
public class MBeanServerFactory {

	/**
	 * @return 当前使用的JMX协议（服务器属性JmxProtocol），默认rmi
	 */
	public static String getCurrentJmxProtocol() {
		String protocol = ServerContext.getInstance().getProperty("JmxProtocol");
		if (protocol == null) {
			protocol = "rmi";
		}
		return protocol;
	}

	/**
	 * 连接远程MBeanServer
	 * @param url JMX服务地址
	 * @param user 用户名，为null时不带凭证
	 * @param password 密码
	 * @param loader 反序列化返回值所用的类装载器
	 * @param environment 其他连接参数，可为null
	 */
	public static MBeanServerConnection getMBeanServer(JMXServiceURL url, String user, String password,
			ClassLoader loader, Map<String, ?> environment) {
		// A fresh map leaves the caller's environment untouched. Credentials and the loader go in
		// after putAll, so they override the same keys in environment.
		Map<String, Object> env = new HashMap<String, Object>();
		if (environment != null) {
			env.putAll(environment);
		}
		if (user != null) {
			env.put(JMXConnector.CREDENTIALS, new String[] { user, password });
		}
		if (loader != null) {
			env.put(JMXConnectorFactory.DEFAULT_CLASS_LOADER, loader);
		}
		try {
			return JMXConnectorFactory.connect(url, env).getMBeanServerConnection();
		} catch (IOException e) {
			// Only IOException is wrapped, as an unchecked IllegalStateException that names the
			// URL; other runtime failures propagate as thrown.
			throw new IllegalStateException("Connect to the MBean server " + url + " error.", e);
		}
	}
}
