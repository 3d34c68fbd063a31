/*
 * Data context whose named values are properties of a root object, read and written through
 * commons-beanutils PropertyUtils. Name and type are plain labels that are set separately.
 */
package com.peldelia.ext.data.datacontext;

import com.allavan.data.datacontext.IDataContext;
import com.allavan.system.exception.EOSRuntimeException;

import java.io.Serializable;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 数据上下文的实现：根对象及其名称、上下文名称与类型
 */
public class DataContextImpl implements IDataContext, Serializable {

	private static final long serialVersionUID = 1L;

	private String rootName;

	private Object rootObject;

	private String name;

	private String type;

	/**
	 * Transient, so it is not serialized and reads back null after deserialization. The root
	 * object is serialized, so it must itself be serializable for that to work.
	 */
	private transient Object engineLoggerHolder;

	public DataContextImpl(String rootName, Object rootObject) {
		this.rootName = rootName;
		this.rootObject = rootObject;
	}

	public Object getRootObject() {
		return rootObject;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getEngineLoggerHolder() {
		return engineLoggerHolder;
	}

	public void setEngineLoggerHolder(Object engineLoggerHolder) {
		this.engineLoggerHolder = engineLoggerHolder;
	}

	public void setRootObject(Object rootObject) {
		this.rootObject = rootObject;
	}

	/**
	 * 根对象为Map时按键读取，否则按JavaBean属性读取
	 */
	public Object get(String name) {
		try {
			// A null root gives null for any name instead of an error. PropertyUtils also accepts
			// nested and indexed expressions such as "a.b" or "a[0]".
			return rootObject == null ? null : PropertyUtils.getProperty(rootObject, name);
		} catch (Exception e) {
			// Any lookup failure, such as an unknown property, becomes an unchecked
			// EOSRuntimeException that wraps the cause.
			throw new EOSRuntimeException(e);
		}
	}

	public void set(String name, Object value) {
		try {
			// Unlike get, this has no null-root check. PropertyUtils then throws
			// IllegalArgumentException for the missing bean, and the catch below wraps it.
			PropertyUtils.setProperty(rootObject, name, value);
		} catch (Exception e) {
			throw new EOSRuntimeException(e);
		}
	}
}
