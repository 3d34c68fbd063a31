package com.allavan.infra.xsd.model;

/**
 * An element (or attribute) declaration of a schema.
 */
public interface IProperty {
	boolean isQualified();

	boolean isGlobal();

	/**
	 * Whether the property may occur more than once (a list value).
	 */
	boolean isMany();

	String getURI();

	String getName();

	IType getType();
}
