/*
 * A per-URI store that Namespaces.load fills directly through the package-visible maps.
 * Insertion-ordered maps keep list results in declaration order, and a later declaration with the
 * same name replaces the earlier one.
 */
package com.peldelia.ext.infra.xsd.model;

import com.allavan.infra.xsd.model.IProperty;
import com.allavan.infra.xsd.model.IType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The types and global properties of one namespace.
 */
class Namespace implements INamespace {
	private String uri;

	transient Map<String, IType> types = new LinkedHashMap<String, IType>();

	transient Map<String, IProperty> elements = new LinkedHashMap<String, IProperty>();

	transient Map<String, IProperty> attributes = new LinkedHashMap<String, IProperty>();

	Namespace(String uri) {
		this.uri = uri;
	}

	public String getURI() {
		return uri;
	}

	public IType getType(String typeName) {
		return types.get(typeName);
	}

	public IType[] listTypes() {
		return types.values().toArray(new IType[0]);
	}

	public IProperty getProperty(String propertyName, boolean isAttribute) {
		// Elements and attributes live in separate maps, so a global element and a global
		// attribute may share a name.
		return (isAttribute ? attributes : elements).get(propertyName);
	}

	public IProperty[] listProperties(boolean isAttribute) {
		return (isAttribute ? attributes : elements).values().toArray(new IProperty[0]);
	}
}
