package com.allavan.infra.xsd.model;

/**
 * A schema type: a built-in or simple type read by a converter, or a complex type made of
 * element properties.
 */
public interface IType {
	boolean isComplexType();

	boolean isAbstract();

	String getURI();

	String getName();

	IType getBaseType();

	/**
	 * The Java class that a complex type maps to, or null.
	 */
	Class getMappingJavaClass();

	/**
	 * The element properties of a complex type, those of its base types first.
	 */
	IProperty[] getProperties();
}
