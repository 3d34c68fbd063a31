/*
 * A registry of parsed XSD namespaces keyed by target namespace URI, plus a map from type QNames
 * to Java classes. load walks a schema's top-level declarations into a Namespace, creating it the
 * first time that URI is seen, so several schemas with one target namespace merge. Types and
 * properties resolve the types they reference lazily through getType, so a reference may point
 * into a schema that is loaded later.
 */
package com.peldelia.ext.infra.xsd.model;

import com.allavan.infra.xsd.ConverterRegistry;
import com.allavan.infra.xsd.model.IProperty;
import com.allavan.infra.xsd.model.IType;
import com.peldelia.ext.infra.xsd.node.IXSDNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Namespaces read from schema elements: their named complex and simple types and their global
 * elements and attributes. The XSD built-in types are those that have a converter.
 */
public class Namespaces implements INamespaces {
	static final String XSD = XMLConstants.W3C_XML_SCHEMA_NS_URI;

	private Map<String, Namespace> namespaces = new ConcurrentHashMap<String, Namespace>();

	private Map<QName, Class> classes = new ConcurrentHashMap<QName, Class>();

	public void load(IXSDNode schema) {
		Element root = schema.getElement();
		String uri = root.getAttribute("targetNamespace");
		// elementFormDefault only reaches local elements inside named types: "qualified" makes
		// them report isQualified true, while any other value or none gives false.
		boolean qualified = "qualified".equals(root.getAttribute("elementFormDefault"));
		Namespace ns = namespaces.get(uri);
		if (ns == null) {
			ns = new Namespace(uri);
			namespaces.put(uri, ns);
		}
		// Only direct children in the XSD namespace count here; nested declarations are read by
		// XSDType.
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !XSD.equals(n.getNamespaceURI())) {
				continue;
			}
			Element e = (Element) n;
			String kind = e.getLocalName();
			if ("complexType".equals(kind) || "simpleType".equals(kind)) {
				ns.types.put(e.getAttribute("name"), new XSDType(this, uri, e, qualified));
			} else if ("element".equals(kind) || "attribute".equals(kind)) {
				// Top-level elements and attributes are always created as qualified and global.
				IProperty p = new XSDProperty(this, uri, e, true, true);
				("element".equals(kind) ? ns.elements : ns.attributes).put(p.getName(), p);
			}
		}
	}

	public void load(IXSDNode[] schemas) {
		for (IXSDNode schema : schemas) {
			load(schema);
		}
	}

	public void addClassTypeMapping(Class clazz, QName typeName) {
		classes.put(typeName, clazz);
	}

	Class getMappingClass(String uri, String name) {
		return classes.get(new QName(uri, name));
	}

	public void deleteNamespace(String uri) {
		namespaces.remove(uri);
	}

	public INamespace getNamespace(String uri) {
		return namespaces.get(uri);
	}

	public INamespace[] list() {
		return namespaces.values().toArray(new INamespace[0]);
	}

	public IType getType(String namespaceURI, String typeName) {
		Namespace ns = namespaces.get(namespaceURI);
		IType type = ns == null ? null : ns.getType(typeName);
		// A built-in such as xsd:int has no declaration, so when a converter exists a new XSDType
		// is built on each call. XSDType equality by URI and name keeps these instances
		// interchangeable.
		if (type == null && XSD.equals(namespaceURI) && ConverterRegistry.getConverter(XSD, typeName) != null) {
			type = new XSDType(this, XSD, typeName);
		}
		return type;
	}

	public IProperty getProperty(String namespaceURI, String propName, boolean isAttribute) {
		Namespace ns = namespaces.get(namespaceURI);
		return ns == null ? null : ns.getProperty(propName, isAttribute);
	}
}
