/*
 * Serializable view of one XSD namespace: its URI plus its types and properties looked up by name,
 * with a flag choosing attributes or elements.
 */
package com.peldelia.ext.infra.xsd.model;

import com.allavan.infra.xsd.model.IProperty;
import com.allavan.infra.xsd.model.IType;

import java.io.Serializable;

public interface INamespace extends Serializable {

	public String getURI();

	public IType getType(String typeName);

	public IType[] listTypes();

	public IProperty getProperty(String propertyName, boolean isAttribute);

	public IProperty[] listProperties(boolean isAttribute);

}
