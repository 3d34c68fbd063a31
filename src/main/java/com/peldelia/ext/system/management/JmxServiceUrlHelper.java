/*
 * Builds a JMXServiceURL from a protocol, address, port and optional path, using a JNDI form for
 * rmi, and reports a malformed result as IllegalArgumentException.
 */
package com.peldelia.ext.system.management;

import java.net.MalformedURLException;

import javax.management.remote.JMXServiceURL;

/**
 * JMX服务地址的构造
 */
public class JmxServiceUrlHelper {

	/**
	 * rmi协议时为JVM远程管理的默认地址service:jmx:rmi:///jndi/rmi://ip:port/jmxrmi，
	 * 其他协议时为service:jmx:protocol://ip:port[urlPath]
	 * @param urlPath rmi时为注册名（null时为jmxrmi），其他协议时为地址路径（可为null）
	 */
	public static JMXServiceURL buildServiceUrl(String protocol, String ip, int port, String urlPath) {
		try {
			if ("rmi".equals(protocol)) {
				return new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + ip + ":" + port + "/"
						+ (urlPath == null ? "jmxrmi" : urlPath));
			}
			return new JMXServiceURL(protocol, ip, port, urlPath);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
