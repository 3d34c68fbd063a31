package com.peldelia.ext.infra.connection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the attributes in a map. Adding a name again replaces its value.
 */
public abstract class AbstractAttributable implements IAttributable {

	private Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

	public void addAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}
}
