/*
 * Represents one schema type: a declared complexType or simpleType, or a bare built-in with only a
 * URI and name. The base type and each property's type are fetched from Namespaces when asked for.
 * getProperties puts the base's properties ahead of the type's own, so an extension chain reads
 * from the top down.
 */
package com.peldelia.ext.infra.xsd.model;

import com.allavan.infra.xsd.model.IProperty;
import com.allavan.infra.xsd.model.IType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A named schema type. A complex type holds the elements of its sequences; a simple type
 * restricts its base type. Base types are looked up when first asked for.
 */
class XSDType implements IType {
	private Namespaces namespaces;

	private String uri;

	private String name;

	private boolean complex;

	private boolean abstractType;

	private QName baseName;

	private List<IProperty> properties = new ArrayList<IProperty>();

	/**
	 * Used for built-ins, which are not complex and have no base and no properties.
	 */
	XSDType(Namespaces namespaces, String uri, String name) {
		this.namespaces = namespaces;
		this.uri = uri;
		this.name = name;
	}

	XSDType(Namespaces namespaces, String uri, Element e, boolean qualified) {
		this(namespaces, uri, e.getAttribute("name"));
		this.complex = "complexType".equals(e.getLocalName());
		this.abstractType = "true".equals(e.getAttribute("abstract"));
		// With "*", getElementsByTagNameNS returns every descendant XSD element in document order,
		// so elements nested at any depth are collected.
		NodeList all = e.getElementsByTagNameNS(Namespaces.XSD, "*");
		for (int i = 0; i < all.getLength(); i++) {
			Element child = (Element) all.item(i);
			String kind = child.getLocalName();
			// Only the first restriction or extension found sets the base.
			if (("restriction".equals(kind) || "extension".equals(kind)) && baseName == null) {
				baseName = resolve(child, child.getAttribute("base"));
			} else if ("element".equals(kind) && complex) {
				properties.add(new XSDProperty(namespaces, uri, child, qualified, false));
			}
		}
	}

	/**
	 * "xsd:string" maps its prefix through the node's in-scope declarations to a QName with local
	 * part "string". A name without a colon uses the default namespace, and an unbound prefix
	 * gives an empty URI.
	 */
	static QName resolve(Node context, String prefixed) {
		if (prefixed == null || prefixed.length() == 0) {
			return null;
		}
		int idx = prefixed.indexOf(':');
		String prefix = idx > 0 ? prefixed.substring(0, idx) : null;
		String ns = context.lookupNamespaceURI(prefix);
		return new QName(ns == null ? "" : ns, prefixed.substring(idx + 1));
	}

	public boolean isComplexType() {
		return complex;
	}

	public boolean isAbstract() {
		return abstractType;
	}

	public String getURI() {
		return uri;
	}

	public String getName() {
		return name;
	}

	public IType getBaseType() {
		return baseName == null ? null : namespaces.getType(baseName.getNamespaceURI(), baseName.getLocalPart());
	}

	public Class getMappingJavaClass() {
		return namespaces.getMappingClass(uri, name);
	}

	public IProperty[] getProperties() {
		List<IProperty> result = new ArrayList<IProperty>();
		IType base = getBaseType();
		// Base properties come first and recurse through the base's own getProperties; a simple
		// base adds none.
		if (base != null && base.isComplexType()) {
			for (IProperty p : base.getProperties()) {
				result.add(p);
			}
		}
		result.addAll(properties);
		return result.toArray(new IProperty[result.size()]);
	}

	/**
	 * Compares by URI and name against any IType, so separately built instances of the same type
	 * are equal.
	 */
	public boolean equals(Object o) {
		return o instanceof IType && uri.equals(((IType) o).getURI()) && name.equals(((IType) o).getName());
	}

	public int hashCode() {
		return uri.hashCode() * 31 + name.hashCode();
	}
}
