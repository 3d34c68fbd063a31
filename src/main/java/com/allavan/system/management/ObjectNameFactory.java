/*
 * Builds MBean names in one fixed domain and quotes only the application name.
 */
package com.allavan.system.management;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * 构造MBean的ObjectName：com.allavan:type=?,appName=?,name=?
 */
public class ObjectNameFactory {

	public static ObjectName buildObjectName(String type, String appName, String name) {
		try {
			// Quoting lets appName contain commas or colons and turns null into a quoted "null".
			// type and name go in raw, so a malformed value surfaces as IllegalArgumentException.
			return new ObjectName("com.allavan:type=" + type + ",appName=" + ObjectName.quote(String.valueOf(appName))
					+ ",name=" + name);
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
