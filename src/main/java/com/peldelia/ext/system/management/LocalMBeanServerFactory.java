/*
 * Returns the JVM's platform MBeanServer, the same instance on every call.
 */
package com.peldelia.ext.system.management;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

/**
 * 本JVM内的MBeanServer
 */
public class LocalMBeanServerFactory {

	public static MBeanServer getLocalMBeanServer() {
		return ManagementFactory.getPlatformMBeanServer();
	}
}
