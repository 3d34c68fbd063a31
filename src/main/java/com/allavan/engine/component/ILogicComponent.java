/*
 * Contract for a logic component: per-operation parameter and return metadata, and invocation with
 * arguments and results passed as arrays.
 */
package com.allavan.engine.component;

import com.peldelia.ext.engine.core.IVariable;

/**
 * 逻辑构件：按操作（逻辑流）名给出参数、返回值并调用
 */
public interface ILogicComponent {

	IVariable[] getParameterTypes(String operationName);

	IVariable[] getReturnTypes(String operationName);

	Object[] invoke(String operationName, Object[] args) throws Throwable;
}
