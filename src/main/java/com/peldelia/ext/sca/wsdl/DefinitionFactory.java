/*
 * Builds WSDL definitions for services from their class, namespace and address, and caches them
 * per service name. createDefinition caches its result unless the "debug" system property is true,
 * and it loads XSDs into the result. The createDefinition4Studio variants always build afresh
 * without caching or loading. All of them use getDefinition, which takes the service namespace
 * from the cached ServiceConfiguration, generates a schema definition for the class and copies its
 * namespaces into a new definition. It then merges the generated request/response schema into the
 * schema with the service's target namespace and attaches each schema as a document of its own.
 */
package com.peldelia.ext.sca.wsdl;

import com.peldelia.emf.core.process.TBusinessLogic;
import com.peldelia.ext.sca.serialize.aegis.ServiceConfiguration;
import com.peldelia.ext.sca.serialize.aegis.ServiceConfigurationHelper;
import com.peldelia.sca.wsdl.BeanSchemaGenerator;
import com.peldelia.sca.wsdl.BizLogicAsm;
import com.peldelia.sca.wsdl.DefinitionHelper;
import com.peldelia.sca.wsdl.SchemaHelper;
import com.peldelia.sca.wsdl.WebServiceHelper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.wsdl.Definition;
import javax.wsdl.Types;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefinitionFactory {

	private static final String ELEM_SCHEMA = "schema";
	private static final String NS_URI_XSD_1999 = "http://www.w3.org/1999/XMLSchema";
	private static final String NS_URI_XSD_2000 = "http://www.w3.org/2000/10/XMLSchema";
	private static final String NS_URI_XSD_2001 = "http://www.w3.org/2001/XMLSchema";
	private static final QName Q_ELEM_XSD_1999 = new QName(NS_URI_XSD_1999,
			ELEM_SCHEMA);
	private static final QName Q_ELEM_XSD_2000 = new QName(NS_URI_XSD_2000,
			ELEM_SCHEMA);
	private static final QName Q_ELEM_XSD_2001 = new QName(NS_URI_XSD_2001,
			ELEM_SCHEMA);
	/**
	 * Schema elements in any of the three XML Schema namespaces are treated alike when the types
	 * are copied.
	 */
	private static final List<QName> XSD_QNAME_LIST = Arrays.asList(
			Q_ELEM_XSD_1999, Q_ELEM_XSD_2000, Q_ELEM_XSD_2001);
	/**
	 * Holds the built definitions per service name. DEFINITION_URLS keeps the address each one was
	 * built for, so a different address triggers a rebuild.
	 */
	private static Map<String, Definition> DEFINITION_CACHE = new ConcurrentHashMap<String, Definition>();

	private static Map<String, String> DEFINITION_URLS = new ConcurrentHashMap<String, String>();

	public static Definition getDefinition(String serviceName) {
		// Returns only what createDefinition cached, so it is null before the first non-debug
		// build.
		return DEFINITION_CACHE.get(serviceName);
	}

	private static Document promote(Element e) {
		// Gives the schema element a document of its own with the source document URI, so it can
		// be attached without its original surroundings.
		Document doc = (Document) e.getOwnerDocument().cloneNode(false);
		Element schema = (Element) doc.importNode(e, true);
		doc.appendChild(schema);
		doc.setDocumentURI(e.getOwnerDocument().getDocumentURI());
		return doc;
	}

	public static Definition createDefinition(String serviceName,
			String servicePath, Class clazz, String url,
			IDataObjectType dataObjectType) throws Exception {
		Definition definition = null;
		// In debug mode each call builds a fresh definition and the cache is neither read nor
		// written.
		if (isDebug()) {
			if (clazz != null) {
				definition = getDefinition(serviceName, servicePath, clazz,
						url, dataObjectType, true, false);
			}
		} else {
			definition = DEFINITION_CACHE.get(serviceName);
			// A definition cached for another address is built again for this one.
			if (definition != null && url != null && !url.equals(DEFINITION_URLS.get(serviceName))) {
				definition = null;
			}
			// With no class and no usable cached entry the result is null.
			if (definition == null && clazz != null) {
				definition = getDefinition(serviceName, servicePath, clazz,
						url, dataObjectType, true, false);
				synchronized (definition) {
					DEFINITION_CACHE.put(serviceName, definition);
					if (url != null) {
						DEFINITION_URLS.put(serviceName, url);
					}
				}
			}
		}
        return definition;
	}

	private static boolean isDebug() {
		// True only when the system property "debug" equals "true", ignoring case.
		return Boolean.getBoolean("debug");
	}

	public static Definition createDefinition4Studio(String serviceName,
			String servicePath, Class clazz, String url,
			IDataObjectType dataObjectType) throws Exception {
		// Studio builds are never cached and skip loading XSDs into the WSDL.
		return getDefinition(serviceName, servicePath, clazz,
				url, dataObjectType, false, true);
	}

	public static Definition createDefinition4Studio(String serviceName,
			String servicePath, TBusinessLogic[] bizLogics, String url,
			IDataObjectType dataObjectType) throws Exception {
		// The class is assembled from the business logic objects, and a null class gives a null
		// definition.
		Class clazz = BizLogicAsm.getBizLogicClass(serviceName, bizLogics);
		Definition definition = null;
		if (clazz != null) {
			definition = getDefinition(serviceName, servicePath, clazz, url,
					dataObjectType, false, true);
		}
		return definition;
	}

	/**
	 * get Definition. Suport Schema.
	 * 
	 * @param serviceName
	 * @param servicePath
	 * @param clazz
	 * @param isLoadWSDL
	 * @return
	 */
	private static Definition getDefinition(String serviceName,
			String servicePath, Class clazz, String uri,
			IDataObjectType dataObjectType, boolean isLoadWSDL, boolean isStudio)
			throws Exception {

		// Also builds and caches the service configuration if it is not yet cached. Its namespace
		// URI becomes the target namespace.
		ServiceConfiguration context = ServiceConfigurationHelper
				.getServiceContext(serviceName, servicePath, clazz);
		String nameSpaceURL = context.getNamespaceURI();

		/*
		 * 1. create Definition by schema.
		 */
		Definition xsdDefinition = BeanSchemaGenerator.createSchemaDefinition(
				nameSpaceURL, serviceName, servicePath, clazz);

		Map<String, String> nameSpaces = xsdDefinition.getNamespaces();
		String prefixExit = DefinitionHelper.getPrefix(nameSpaces, nameSpaceURL);
		if (prefixExit == null) {
			// This prefix is the fallback when the generated namespaces have none for the service
			// namespace.
			prefixExit = "nns";
		}

		QName qName = new QName(nameSpaceURL, serviceName, prefixExit);
		Definition definition = DefinitionHelper.createDefinition(qName, clazz,
				uri, isStudio, nameSpaces);

		// Copies every namespace declaration of the schema definition so the prefixes used in its
		// schemas are declared on the new definition.
		for (Iterator<String> iterator = nameSpaces.keySet().iterator(); iterator
				.hasNext();) {
			String prefix = iterator.next();
			String namespaceURI = nameSpaces.get(prefix);
			definition.addNamespace(prefix, namespaceURI);
		}

		boolean foundTargetNameSpace = false;
		Types types = xsdDefinition.getTypes();
		if (types != null) {
			for (Iterator iterator = types.getExtensibilityElements().iterator(); iterator
					.hasNext();) {
				ExtensibilityElement extElement = (ExtensibilityElement) iterator
						.next();
				Element e = null;
				if (XSD_QNAME_LIST.contains(extElement.getElementType())) {
					if (extElement instanceof Schema) {
						e = ((Schema) extElement).getElement();
						String targetNamespace = e.getAttribute("targetNamespace");
						if (targetNamespace != null) {
							// Only the schema whose target namespace equals the service namespace
							// receives the request/response elements.
							if (targetNamespace.equals(qName.getNamespaceURI())) {
								Document requestResponseSchema = WebServiceHelper
										.getRequestResponseSchema(qName
												.getNamespaceURI(), clazz,
												definition, serviceName, servicePath, dataObjectType);
								Element root = requestResponseSchema
										.getDocumentElement();
								Node firstNode = e.getFirstChild();
								NodeList nodeList = root.getChildNodes();
								// Each node goes before the schema's original first child, so the
								// nodes keep their order ahead of the existing content: generated
								// A and B with existing X give A, B, X. An empty schema gets them
								// appended.
								for (int i = 0; i < nodeList.getLength(); i++) {
									Node node = nodeList.item(i);
									Node inElement = e.getOwnerDocument()
											.importNode(node, true);
									e.insertBefore(inElement, firstNode);
								}
								foundTargetNameSpace = true;
							}
						}
					} else if (extElement instanceof UnknownExtensibilityElement) {
						e = ((UnknownExtensibilityElement) extElement)
								.getElement();
					}
				}
				
				// Every recognized schema, merged or not, is copied into a new schema extension of
				// the definition. Extensibility elements outside the three schema names are not
				// carried over.
				if (e != null){
					Document doc = promote(e);
					Schema schemaExt = SchemaHelper
							.createSchemaExt(definition);
					schemaExt.setElement(doc.getDocumentElement());
				}
			}
		}
		
		// If no schema had the service namespace, the request/response schema is attached as a
		// schema of its own.
		if (!foundTargetNameSpace) {
			Schema schemaExt = SchemaHelper
					.createSchemaExt(definition);
			Document requestResponseSchema = WebServiceHelper
					.getRequestResponseSchema(qName.getNamespaceURI(), clazz,
							definition, serviceName, servicePath, dataObjectType);
			schemaExt.setElement(requestResponseSchema.getDocumentElement());
		}
		
		if (isLoadWSDL) {
			// Only the caching path through createDefinition passes true here.
			SchemaHelper.loadXSDInWSDL(serviceName, definition);
		}
		return definition;
	}
}
