/*
 * Builds a WSDL definition that holds only types. ServiceConfigurationHelper supplies the
 * service's Aegis complex types, and each namespace gets one xsd:schema element. The types then
 * write their schemas into those elements. Each schema is serialised with jdom, reparsed as DOM
 * and becomes a schema extension of the definition. Until they are serialised, the jdom schemas
 * hang under a temporary types element, so that prefixes resolve while the types write.
 */
package com.peldelia.sca.wsdl;

import com.peldelia.ext.sca.serialize.aegis.ServiceConfiguration;
import com.peldelia.ext.sca.serialize.aegis.ServiceConfigurationHelper;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.codehaus.xfire.aegis.type.Type;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

/**
 * Writes the schemas of the complex types that a service's parameters use (one schema a
 * namespace, written by the Aegis types) into the types of a new definition whose namespace map
 * holds every prefix the schemas use.
 */
public class BeanSchemaGenerator {
	public static Definition createSchemaDefinition(String nameSpace, String serviceName, String servicePath,
			Class clazz) throws Exception {
		ServiceConfiguration sc = ServiceConfigurationHelper.getServiceContext(serviceName, servicePath, clazz);
		Definition def = WSDLFactory.newInstance().newDefinition();
		def.addNamespace("xsd", XMLConstants.W3C_XML_SCHEMA_NS_URI);
		def.addNamespace("tns", nameSpace);

		// Keyed by target namespace in first-seen order, so the schemas reach the definition in
		// the order in which their first type appears.
		Map<String, Element> schemas = new LinkedHashMap<String, Element>();
		for (Type type : sc.getComplexTypes()) {
			String ns = type.getSchemaType().getNamespaceURI();
			if (!schemas.containsKey(ns)) {
				// An unbound namespace gets "ns" plus the current map size; with only xsd and tns
				// bound, the first new one becomes ns2.
				if (DefinitionHelper.getPrefix(def.getNamespaces(), ns) == null) {
					def.addNamespace("ns" + def.getNamespaces().size(), ns);
				}
				Element schema = new Element("schema", "xsd", XMLConstants.W3C_XML_SCHEMA_NS_URI);
				schema.setAttribute("targetNamespace", ns);
				schema.setAttribute("elementFormDefault", "qualified");
				schema.setAttribute("attributeFormDefault", "qualified");
				schemas.put(ns, schema);
			}
		}
		// The Aegis types look the prefixes up through the schema's parents, as inside WSDL types.
		Element types = new Element("types");
		Map<String, String> prefixes = def.getNamespaces();
		for (Map.Entry<String, String> e : prefixes.entrySet()) {
			// Only prefixed bindings with a URI are declared; a default-namespace entry with an
			// empty prefix is left out.
			if (e.getKey().length() > 0 && e.getValue().length() > 0) {
				types.addNamespaceDeclaration(Namespace.getNamespace(e.getKey(), e.getValue()));
			}
		}
		for (Element schema : schemas.values()) {
			types.addContent(schema);
		}
		// Types that share a namespace write into the same schema. A dependency in another
		// namespace of this set adds an import without a location; dependencies whose namespace
		// has no schema here get none.
		for (Type type : sc.getComplexTypes()) {
			Element schema = schemas.get(type.getSchemaType().getNamespaceURI());
			type.writeSchema(schema);
			for (Object dep : type.getDependencies() == null ? java.util.Collections.EMPTY_SET : type.getDependencies()) {
				String depNs = ((Type) dep).getSchemaType().getNamespaceURI();
				if (schemas.containsKey(depNs) && !depNs.equals(schema.getAttributeValue("targetNamespace"))) {
					addImport(schema, depNs);
				}
			}
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		for (Element schema : schemas.values()) {
			// Detaching drops the declarations inherited from the types element, so they are
			// copied onto each schema before it is written out on its own. SchemaHelper then
			// creates the definition's types if needed.
			schema.detach();
			for (Object o : types.getAdditionalNamespaces()) {
				schema.addNamespaceDeclaration((Namespace) o);
			}
			String xml = new XMLOutputter().outputString(new org.jdom.Document(schema));
			org.w3c.dom.Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			SchemaHelper.createSchemaExt(def).setElement(doc.getDocumentElement());
		}
		return def;
	}

	/**
	 * Adds at most one import per namespace, and puts it first, because xsd:import must come
	 * before the schema's other content.
	 */
	private static void addImport(Element schema, String ns) {
		Namespace xsd = schema.getNamespace();
		for (Object o : schema.getChildren("import", xsd)) {
			if (ns.equals(((Element) o).getAttributeValue("namespace"))) {
				return;
			}
		}
		Element imp = new Element("import", xsd);
		imp.setAttribute("namespace", ns);
		schema.getContent().add(0, imp);
	}
}
