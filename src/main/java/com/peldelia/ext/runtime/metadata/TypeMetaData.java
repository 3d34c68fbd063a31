/*
 * Mutable holder for an ITypeMetaData, the kind of descriptor held in the parameter and result
 * arrays of operations and page-flow actions. It carries a mode, an entity name, a Java class name
 * and an array flag. Nothing is derived or validated here: every property is stored and returned
 * exactly as set.
 */
package com.peldelia.ext.runtime.metadata;

import com.allavan.runtime.metadata.ITypeMetaData;

public class TypeMetaData implements ITypeMetaData {
	private static final long serialVersionUID = 1L;
	
	private TypeMode mode;
	private String entityName;
	private boolean isArray; // 是否是数组
	private String javaClassName;

	/**
	 * @see ITypeMetaData#getEntityName()
	 */
	public String getEntityName() {
		return entityName;
	}

	/**
	 * @param entityName
	 */
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	/**
	 * @see ITypeMetaData#isArray()
	 */
	public boolean isArray() {
		return isArray;
	}

	/**
	 * @param isArray
	 */
	public void setArray(boolean isArray) {
		this.isArray = isArray;
	}

	/**
	 * @see ITypeMetaData#getJavaClassName()
	 */
	public String getJavaClassName() {
		return javaClassName;
	}

	/**
	 * @param javaClassName
	 */
	public void setJavaClassName(String javaClassName) {
		this.javaClassName = javaClassName;
	}

	/**
	 * @see ITypeMetaData#getMode()
	 */
	public TypeMode getMode() {
		return mode;
	}

	/**
	 * @param mode
	 */
	public void setMode(TypeMode mode) {
		this.mode = mode;
	}
}
