/*
 * Manages the xsd:schema extensions in a WSDL definition's types. createSchemaExt adds an empty
 * extension, creating the registry and the types when they are absent; callers then set its DOM
 * element. loadXSDInWSDL reads schemas that are imported by location and adds them to the types
 * through createSchemaExt.
 */
package com.peldelia.sca.wsdl;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.wsdl.Definition;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Schema extensions of a WSDL definition.
 */
public class SchemaHelper {
	public static final QName Q_SCHEMA = new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "schema");

	/**
	 * Creates a schema extension and adds it to the definition's types, creating those first
	 * when there are none.
	 */
	public static Schema createSchemaExt(Definition definition) throws WSDLException {
		// A definition built without a registry gets a populated one, because the schema extension
		// is created through it.
		if (definition.getExtensionRegistry() == null) {
			definition.setExtensionRegistry(WSDLFactory.newInstance().newPopulatedExtensionRegistry());
		}
		Types types = definition.getTypes();
		if (types == null) {
			types = definition.createTypes();
			definition.setTypes(types);
		}
		Schema schema = (Schema) definition.getExtensionRegistry().createExtension(Types.class, Q_SCHEMA);
		types.addExtensibilityElement(schema);
		return schema;
	}

	/**
	 * Inlines the schemas that the definition's schemas import by location: each one read is
	 * added as a schema of its own (once a namespace) and the location is dropped.
	 */
	public static void loadXSDInWSDL(String serviceName, Definition definition) throws Exception {
		if (definition.getTypes() == null) {
			return;
		}
		// Seeded with each inline schema's target namespace, so an import of a namespace that is
		// already present is never fetched.
		Set<String> namespaces = new HashSet<String>();
		List<Element> imports = new ArrayList<Element>();
		// Imports are collected first and handled after this loop, because createSchemaExt adds to
		// the list being iterated here.
		for (Iterator it = definition.getTypes().getExtensibilityElements().iterator(); it.hasNext();) {
			Object ext = it.next();
			if (ext instanceof Schema) {
				Element schema = ((Schema) ext).getElement();
				namespaces.add(schema.getAttribute("targetNamespace"));
				NodeList children = schema.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					Node node = children.item(i);
					if (node instanceof Element && "import".equals(node.getLocalName())
							&& ((Element) node).hasAttribute("schemaLocation")) {
						imports.add((Element) node);
					}
				}
			}
		}
		for (Element imp : imports) {
			String namespace = imp.getAttribute("namespace");
			String location = imp.getAttribute("schemaLocation");
			// The location is removed even when the namespace is skipped; two imports of one
			// namespace from different files fetch only the first, and the second just loses its
			// location.
			imp.removeAttribute("schemaLocation");
			if (namespaces.add(namespace)) {
				// new URL takes no base here, so the location must be absolute. Imports inside
				// fetched schemas are not scanned.
				Element root = parse(new URL(location));
				createSchemaExt(definition).setElement(root);
			}
		}
	}

	private static Element parse(URL url) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		InputStream in = url.openStream();
		try {
			// The URL is passed as the system ID, so relative references inside the fetched file
			// resolve against it. The stream is closed even if parsing fails.
			return factory.newDocumentBuilder().parse(in, url.toString()).getDocumentElement();
		} finally {
			in.close();
		}
	}
}
