/*
 * Serializable description of a reflective call: class name, method name and arguments, plus a
 * string-keyed property bag that travels with it. DefaultImpl fixes the call at construction and
 * keeps the properties in a HashMap.
 */
package com.allavan.system.method;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 方法调用的输入：类名、方法名、参数，以及随调用传递的属性
 */
public interface IPortableInput extends Serializable {

	String getClassName();

	String getMethodName();

	Object[] getArgs();

	Object getProperty(String key);

	void setProperty(String key, Object value);

	Set<String> getPropertyNames();

	/**
	 * 默认实现
	 */
	public static class DefaultImpl implements IPortableInput {

		private static final long serialVersionUID = 1L;

		private final String className;

		private final String methodName;

		private final Object[] args;

		/**
		 * Serializing an input requires every property value to be serializable too.
		 */
		private final Map<String, Object> properties = new HashMap<String, Object>();

		public DefaultImpl(String className, String methodName, Object[] args) {
			this.className = className;
			this.methodName = methodName;
			this.args = args;
		}

		public String getClassName() {
			return className;
		}

		public String getMethodName() {
			return methodName;
		}

		public Object[] getArgs() {
			return args;
		}

		public Object getProperty(String key) {
			return properties.get(key);
		}

		public void setProperty(String key, Object value) {
			properties.put(key, value);
		}

		public Set<String> getPropertyNames() {
			// This is a live key view: removing a name from it removes that property.
			return properties.keySet();
		}
	}
}
