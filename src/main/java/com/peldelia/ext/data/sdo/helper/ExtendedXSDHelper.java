/*
 * Defines application SDO types from XML Schema, given either as one schema stream or as the
 * schemas embedded in a WSDL document. Input is parsed to DOM with namespaces on. Each schema
 * element is then written back out as UTF-8 bytes and handed to a Tuscany XSD helper bound to
 * ExtendedTypeHelper's context, after which the version is raised. In override mode the target
 * namespace's package is removed first, so the new definitions replace it.
 */
package com.peldelia.ext.data.sdo.helper;

import com.peldelia.data.sdo.impl.helper.TypeHelperImpl;

import commonj.sdo.Type;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.tuscany.sdo.helper.XSDHelperImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 从schema（单独的或WSDL中的）定义应用的SDO类型。覆盖模式下，schema替换其命名空间中已有的类型。
 */
public class ExtendedXSDHelper {
	public static final ExtendedXSDHelper eINSTANCE = new ExtendedXSDHelper();

	public synchronized List<Type> define(InputStream in, String location) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// The location serves as the system id, which the parser uses to resolve relative
		// references.
		Document doc = factory.newDocumentBuilder().parse(in, location);
		// The root element of the stream must itself be the schema.
		return define(doc.getDocumentElement(), location);
	}

	/**
	 * 定义WSDL的types中每个schema的类型
	 */
	public synchronized List<Type> defineWithWSDL(URL url) {
		try {
			return defineSchemasOf(url);
		} catch (RuntimeException e) {
			// Runtime exceptions pass through unchanged; only checked ones are wrapped, with the
			// URL in the message.
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot define the types of " + url, e);
		}
	}

	private List<Type> defineSchemasOf(URL url) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		InputStream in = url.openStream();
		Document doc;
		try {
			doc = factory.newDocumentBuilder().parse(in, url.toExternalForm());
		} finally {
			// Closed in finally, so a parse error still releases the stream.
			in.close();
		}
		List<Type> result = new ArrayList<Type>();
		// Matches schema elements in the XML Schema namespace at any depth, for example inside the
		// WSDL types element.
		NodeList schemas = doc.getElementsByTagNameNS(XMLConstants.W3C_XML_SCHEMA_NS_URI, "schema");
		for (int i = 0; i < schemas.getLength(); i++) {
			Element schema = (Element) schemas.item(i);
			// schema继承WSDL中其外层元素所声明的命名空间
			for (Node n = schema.getParentNode(); n instanceof Element; n = n.getParentNode()) {
				NamedNodeMap attrs = n.getAttributes();
				for (int j = 0; j < attrs.getLength(); j++) {
					Attr a = (Attr) attrs.item(j);
					// Only namespace declarations are copied, and a prefix the schema already
					// declares keeps its own binding. Ancestors are walked from the nearest
					// outward, so the closest declaration of a prefix wins. For example, xmlns:tns
					// on the definitions element is copied unless the schema declares xmlns:tns
					// itself.
					if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI()) && !schema.hasAttribute(a.getName())) {
						// Without this, a schema written out on its own would lose the prefixes
						// used in attribute values such as type="tns:Order".
						schema.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, a.getName(), a.getValue());
					}
				}
			}
			result.addAll(define(schema, url.toExternalForm()));
		}
		return result;
	}

	private List<Type> define(Element schema, String location) throws Exception {
		ExtendedTypeHelper helper = ExtendedTypeHelper.eINSTANCE;
		// DOM returns an empty string, not null, when targetNamespace is missing.
		String ns = schema.getAttribute("targetNamespace");
		if (TypeHelperImpl.isOverride()) {
			TypeHelperImpl.removePackage(ns);
		}
		StringWriter xml = new StringWriter();
		// An identity transform writes the schema element's subtree as text.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(schema), new StreamResult(xml));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(xml.toString().getBytes("UTF-8"));
		// Each call creates a new Tuscany XSD helper bound to the shared context, so the types
		// land in the application registry.
		XSDHelperImpl xsd = new XSDHelperImpl(helper.getHelperContext());
		List types = xsd.define(new ByteArrayInputStream(bytes.toByteArray()), location);
		// The version is raised after every definition, even one that adds no types.
		helper.updated();
		List<Type> result = new ArrayList<Type>();
		// The returned types are the context's own, not wrapped as ExtendedType.
		for (Object t : types) {
			result.add((Type) t);
		}
		return result;
	}
}
