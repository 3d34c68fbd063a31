/*
 * Creates typed JMX proxies; each call on a proxy becomes an attribute read, an attribute write or
 * an operation invoke sent over the given connection.
 */
package com.allavan.system.management;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * 通过MBeanServer连接访问MBean
 */
public class MBeanServerAccessor {

	/**
	 * 生成MBean的代理，代理上的调用经连接转给MBean
	 */
	public static <T> T newProxyInstance(MBeanServerConnection connection, ObjectName name, Class<T> interfaceClass) {
		return JMX.newMBeanProxy(connection, name, interfaceClass);
	}
}
