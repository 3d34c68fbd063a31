/*
 * Describes an element from a bare QName and a type; it is qualified exactly when its namespace
 * URI is non-empty, and it is never global or repeated.
 */
package com.peldelia.infra.xsd.impl.xmlser;

import com.allavan.infra.xsd.model.IProperty;
import com.allavan.infra.xsd.model.IType;

import javax.xml.namespace.QName;

/**
 * An element that no schema declares: its name and the type of its value.
 */
public class QNameProperty implements IProperty {
	private QName name;

	private IType type;

	public QNameProperty(QName name, IType type) {
		this.name = name;
		this.type = type;
	}

	public boolean isQualified() {
		// Example: a QName with namespace "" and local part "item" is unqualified and named
		// "item".
		return name.getNamespaceURI().length() > 0;
	}

	public boolean isGlobal() {
		return false;
	}

	public boolean isMany() {
		return false;
	}

	public String getURI() {
		return name.getNamespaceURI();
	}

	public String getName() {
		return name.getLocalPart();
	}

	public IType getType() {
		return type;
	}
}
