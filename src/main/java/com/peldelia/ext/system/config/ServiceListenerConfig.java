/*
 * Serializable service listener entry from config.xml: a name and the class to instantiate, both
 * fixed at construction.
 */
package com.peldelia.ext.system.config;

import java.io.Serializable;

/**
 * config.xml中的服务监听器：&lt;listener name=".." className=".."/&gt;
 */
public class ServiceListenerConfig implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String className;

	public ServiceListenerConfig(String name, String className) {
		this.name = name;
		this.className = className;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	@Override
	public Object clone() {
		// A new instance with the same two strings; since they are immutable, nothing mutable is
		// shared.
		return new ServiceListenerConfig(name, className);
	}
}
