/*
 * Builds an XML Schema DOM for the request and response wrappers of a service's operations. For
 * each method name, getRequestResponseSchema calls sequence to add an empty wrapper, then
 * addElement to fill it with one part per parameter and one for a non-void return. The imported
 * set is shared across all operations, so each foreign namespace gets a single xsd:import.
 * addElement also registers new namespace prefixes in the WSDL Definition passed in, so that
 * definition is changed as a side effect.
 */
package com.peldelia.sca.wsdl;

import com.peldelia.ext.sca.serialize.aegis.MethodHelper;
import com.peldelia.ext.sca.serialize.aegis.ServiceConfigurationHelper;
import com.peldelia.ext.sca.wsdl.DataObjectTypeFactory;
import com.peldelia.ext.sca.wsdl.IDataObjectType;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import javax.wsdl.Definition;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The wrapper elements of a service's operations: "op" holds the inputs in0, in1..., and
 * "opResponse" the return out1, each typed by the service configuration. A parameter that the
 * mapping file gives a data-object type ("uri#name") takes that type, with an import of the
 * schema that defines it.
 */
public class WebServiceHelper {
	private static final String XSD = XMLConstants.W3C_XML_SCHEMA_NS_URI;

	public static Document getRequestResponseSchema(String nameSpace, Class clazz, Definition definition,
			String serviceName, String servicePath, IDataObjectType dataObjectType) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().newDocument();
		Element schema = doc.createElementNS(XSD, "xsd:schema");
		schema.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xsd", XSD);
		schema.setAttribute("targetNamespace", nameSpace);
		schema.setAttribute("elementFormDefault", "qualified");
		schema.setAttribute("attributeFormDefault", "qualified");
		doc.appendChild(schema);
		if (dataObjectType == null) {
			dataObjectType = DataObjectTypeFactory.createDataObjectType();
		}
		// imported holds namespaces that already have an xsd:import; done holds operation names
		// already written.
		Set<String> imported = new HashSet<String>();
		Set<String> done = new HashSet<String>();

		for (Method method : MethodHelper.getMethods(clazz)) {
			String name = method.getName();
			// Set.add is false for a repeated name, so only the first overload returned is used:
			// find(a) followed by find(a, b) gives one find wrapper with in0 alone.
			if (!done.add(name)) {
				continue;
			}
			Element request = sequence(schema, name);
			for (int i = 0; i < method.getParameterTypes().length; i++) {
				addElement(request, "in" + i, serviceName, servicePath, clazz, name, i, definition, dataObjectType,
						imported);
			}
			// The response wrapper is always written; for a void method its sequence stays empty.
			Element response = sequence(schema, name + "Response");
			if (method.getReturnType() != void.class) {
				// Index -1 is passed to the configuration lookup for the return value, where
				// parameters pass 0, 1 and so on.
				addElement(response, "out1", serviceName, servicePath, clazz, name, -1, definition, dataObjectType,
						imported);
			}
		}
		return doc;
	}

	private static Element sequence(Element schema, String name) {
		Document doc = schema.getOwnerDocument();
		Element element = doc.createElementNS(XSD, "xsd:element");
		element.setAttribute("name", name);
		schema.appendChild(element);
		Element type = doc.createElementNS(XSD, "xsd:complexType");
		element.appendChild(type);
		Element sequence = doc.createElementNS(XSD, "xsd:sequence");
		type.appendChild(sequence);
		return sequence;
	}

	private static void addElement(Element sequence, String name, String serviceName, String servicePath,
			Class clazz, String methodName, int index, Definition definition, IDataObjectType dataObjectType,
			Set<String> imported) {
		Element schema = sequence.getOwnerDocument().getDocumentElement();
		QName type = ServiceConfigurationHelper.getNameSpace(serviceName, servicePath, clazz, methodName, index);
		String dot = ServiceConfigurationHelper.getDataObjectType(serviceName, servicePath, clazz, methodName, name);
		String location = null;
		// The override needs text before '#': "urn:x#Order" gives QName("urn:x", "Order"), while
		// "#Order" or a value without '#' keeps the configured type.
		if (dot != null && dot.indexOf('#') > 0) {
			type = new QName(dot.substring(0, dot.indexOf('#')), dot.substring(dot.indexOf('#') + 1));
			location = dataObjectType == null ? null : dataObjectType.getLocation(dot, serviceName);
		}
		// Only a namespace other than XSD and the target namespace is imported, and imported.add
		// lets each one through once.
		if (type != null && !XSD.equals(type.getNamespaceURI())
				&& !type.getNamespaceURI().equals(schema.getAttribute("targetNamespace"))
				&& imported.add(type.getNamespaceURI())) {
			Element imp = schema.getOwnerDocument().createElementNS(XSD, "xsd:import");
			imp.setAttribute("namespace", type.getNamespaceURI());
			if (location != null) {
				imp.setAttribute("schemaLocation", location);
			}
			// Imports go at the front of the schema because XML Schema requires them before any
			// element declaration.
			schema.insertBefore(imp, schema.getFirstChild());
		}
		Element element = sequence.getOwnerDocument().createElementNS(XSD, "xsd:element");
		element.setAttribute("name", name);
		if (type != null) {
			String prefix = definition.getPrefix(type.getNamespaceURI());
			// Reuses the Definition's prefix for the namespace; otherwise one is made from the
			// namespace count (three declared gives ns3) and added to the Definition, so the WSDL
			// and the schema agree.
			if (prefix == null) {
				prefix = "ns" + definition.getNamespaces().size();
				definition.addNamespace(prefix, type.getNamespaceURI());
			}
			schema.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, type.getNamespaceURI());
			element.setAttribute("type", prefix + ":" + type.getLocalPart());
		}
		element.setAttribute("minOccurs", "0");
		element.setAttribute("nillable", "true");
		sequence.appendChild(element);
	}
}
