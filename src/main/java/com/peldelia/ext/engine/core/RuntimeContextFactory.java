/*
 * Each call returns a new, empty context backed by its own HashMap, so contexts never share data.
 */
package com.peldelia.ext.engine.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 逻辑流运行时上下文的工厂
 */
public class RuntimeContextFactory {

	public static IBizRuntimeContext createBizRuntimeContext() {
		return new IBizRuntimeContext() {
			// Setting a name again replaces its value, and get returns null for an unknown name;
			// HashMap itself is unsynchronized.
			private final Map<String, Object> data = new HashMap<String, Object>();

			public Object get(String name) {
				return data.get(name);
			}

			public void set(String name, Object value) {
				data.put(name, value);
			}
		};
	}
}
