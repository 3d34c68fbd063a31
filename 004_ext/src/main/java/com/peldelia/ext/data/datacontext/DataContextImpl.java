package com.peldelia.ext.data.datacontext;

import com.allavan.data.datacontext.IDataContext;

import java.io.Serializable;

/**
 * 数据上下文的实现：根对象及其名称、上下文名称与类型
 */
public class DataContextImpl implements IDataContext, Serializable {

	private static final long serialVersionUID = 1L;

	private String rootName;

	private Object rootObject;

	private String name;

	private String type;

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
}
