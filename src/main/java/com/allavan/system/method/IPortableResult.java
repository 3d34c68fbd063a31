/*
 * Serializable result of a reflective call: a return value fixed at construction, an exception
 * that can be set later, and a property bag. The no-argument constructor leaves the value null.
 */
package com.allavan.system.method;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 方法调用的结果：返回值或异常，以及随结果传递的属性
 */
public interface IPortableResult<T> extends Serializable {

	T value();

	Throwable getException();

	void setException(Throwable e);

	Object getProperty(String key);

	void setProperty(String key, Object value);

	/**
	 * 默认实现
	 */
	public static class DefaultImpl<T> implements IPortableResult<T> {

		private static final long serialVersionUID = 1L;

		private T value;

		private Throwable exception;

		private final Map<String, Object> properties = new HashMap<String, Object>();

		public DefaultImpl() {
		}

		public DefaultImpl(T value) {
			this.value = value;
		}

		public T value() {
			return value;
		}

		public Throwable getException() {
			return exception;
		}

		public void setException(Throwable e) {
			// Nothing clears the value when an exception is set, so a result can carry both.
			this.exception = e;
		}

		public Object getProperty(String key) {
			return properties.get(key);
		}

		public void setProperty(String key, Object value) {
			properties.put(key, value);
		}
	}
}
