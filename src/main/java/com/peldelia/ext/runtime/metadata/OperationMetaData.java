/*
 * Mutable holder for one operation of a service: its name and the type descriptors of its
 * parameters and of its results. ServiceMetaData indexes operations by getName() once, when
 * setOperationMetaDatas runs, so the name must be set before the operation is handed over.
 * Renaming it afterwards leaves it under its old key.
 */
package com.peldelia.ext.runtime.metadata;

import com.allavan.runtime.metadata.IOperationMetaData;
import com.allavan.runtime.metadata.ITypeMetaData;

public class OperationMetaData implements IOperationMetaData {
	private static final long serialVersionUID = 1L;
	
	private String name;
	/**
	 * Stored and returned exactly as given, with no null check.
	 */
	private ITypeMetaData[] parametersTypes;
	private ITypeMetaData[] returnTypes;

	/**
	 * @see IOperationMetaData#getName()
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @see IOperationMetaData#getParameterTypes()
	 */
	public ITypeMetaData[] getParameterTypes() {
		return parametersTypes;
	}

	/**
	 * @param parameterTypes
	 */
	public void setParametersTypes(ITypeMetaData[] parameterTypes) {
		this.parametersTypes = parameterTypes;
	}

	/**
	 * @see IOperationMetaData#getReturnTypes()
	 */
	public ITypeMetaData[] getReturnTypes() {
		return returnTypes;
	}

	/**
	 * @param returnTypes
	 */
	public void setReturnTypes(ITypeMetaData[] returnTypes) {
		this.returnTypes = returnTypes;
	}
}
