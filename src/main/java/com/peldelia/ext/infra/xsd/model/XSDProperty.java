/*
 * Holds a declaration's name, owning URI, flags and referenced type QName. getType resolves that
 * QName through the shared Namespaces on every call, so it also sees types loaded after
 * construction.
 */
package com.peldelia.ext.infra.xsd.model;

import com.allavan.infra.xsd.model.IProperty;
import com.allavan.infra.xsd.model.IType;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * An element or attribute declaration; its type is looked up when first asked for.
 */
class XSDProperty implements IProperty {
	private Namespaces namespaces;

	private String uri;

	private String name;

	private QName typeName;

	private boolean qualified;

	private boolean global;

	private boolean many;

	XSDProperty(Namespaces namespaces, String uri, Element e, boolean qualified, boolean global) {
		this.namespaces = namespaces;
		this.uri = uri;
		this.name = e.getAttribute("name");
		this.typeName = XSDType.resolve(e, e.getAttribute("type"));
		this.qualified = qualified;
		this.global = global;
		String max = e.getAttribute("maxOccurs");
		// maxOccurs of "unbounded" or a number above 1 makes the property many: "3" gives true,
		// while "1" or no attribute gives false; any other text throws a NumberFormatException.
		this.many = "unbounded".equals(max) || (max.length() > 0 && Integer.parseInt(max) > 1);
	}

	public boolean isQualified() {
		return qualified;
	}

	public boolean isGlobal() {
		return global;
	}

	public boolean isMany() {
		return many;
	}

	public String getURI() {
		return uri;
	}

	public String getName() {
		return name;
	}

	public IType getType() {
		if (typeName == null) {
			// A declaration with no type attribute reports xsd:string.
			return namespaces.getType(Namespaces.XSD, "string");
		}
		return namespaces.getType(typeName.getNamespaceURI(), typeName.getLocalPart());
	}
}
