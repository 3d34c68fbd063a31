/*
 * Serves one logic component instance by looking up the named operation in its define on every
 * call, then returning that operation's parameter types or return types or running it. Default
 * references are stored per instance through a setter.
 */
package com.peldelia.engine.component.impl;

import com.allavan.engine.component.ILogicComponent;
import com.peldelia.ext.engine.component.LogicComponentDefine;
import com.peldelia.ext.engine.core.IVariable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 逻辑构件的实例：按构件定义找到操作并调用
 */
public class LogicCompoment implements ILogicComponent {

	private final LogicComponentDefine define;

	private Map<String, ReferenceModel> defaultReferences = new LinkedHashMap<String, ReferenceModel>();

	public LogicCompoment(LogicComponentDefine define) {
		this.define = define;
	}

	/**
	 * Keeps the caller's map object itself rather than copying its entries, so later changes to
	 * that map are visible here.
	 */
	public void setAllDefaultReferences(Map<String, ReferenceModel> defaultReferences) {
		this.defaultReferences = defaultReferences;
	}

	public IVariable[] getParameterTypes(String operationName) {
		return define.getOperation(operationName).getParameterTypes();
	}

	public IVariable[] getReturnTypes(String operationName) {
		return define.getOperation(operationName).getReturnTypes();
	}

	public Object[] invoke(String operationName, Object[] args) throws Throwable {
		// The operation gets this instance together with args, and its result array is returned as
		// is.
		return define.getOperation(operationName).invoke(this, args);
	}
}
