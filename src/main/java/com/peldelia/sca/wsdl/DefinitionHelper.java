/*
 * Assembles a WSDL4J definition for a service class in one pass. It binds the namespaces, adds a
 * port type and a document-style SOAP-over-HTTP binding, and then gives each method name an
 * operation with request and response messages plus its binding operation. It ends with a service
 * that has one port. Message parts refer by element name to wrappers named after the method, and
 * the method plus "Response", in the target namespace; this class adds no types.
 */
package com.peldelia.sca.wsdl;

import com.peldelia.ext.sca.serialize.aegis.MethodHelper;

import java.lang.reflect.Method;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

/**
 * Builds the WSDL of a service class: one document/literal wrapped operation a public method,
 * its SOAP binding and, when a URL is given, the service port at that address.
 */
public class DefinitionHelper {
	public static final String NS_WSDL_SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";

	public static final String SOAP_HTTP = "http://schemas.xmlsoap.org/soap/http";

	/**
	 * The prefix that the map binds to the namespace, or null.
	 */
	public static String getPrefix(Map<String, String> nameSpaces, String nameSpace) {
		for (Map.Entry<String, String> entry : nameSpaces.entrySet()) {
			// The default-namespace entry has an empty key and is skipped, so a namespace that is
			// bound only as the default gives null.
			if (entry.getValue().equals(nameSpace) && entry.getKey().length() > 0) {
				return entry.getKey();
			}
		}
		return null;
	}

	public static Definition createDefinition(QName qName, Class clazz, String url, boolean isStudio,
			Map<String, String> nameSpaces) throws Exception {
		WSDLFactory factory = WSDLFactory.newInstance();
		Definition def = factory.newDefinition();
		// The populated registry creates the SOAP extensions below. It is set on the definition,
		// so SchemaHelper.createSchemaExt reuses it instead of making its own.
		ExtensionRegistry registry = factory.newPopulatedExtensionRegistry();
		def.setExtensionRegistry(registry);
		String ns = qName.getNamespaceURI();
		def.setQName(qName);
		def.setTargetNamespace(ns);
		// A QName built without a prefix binds the target namespace under the empty prefix, which
		// getPrefix ignores.
		def.addNamespace(qName.getPrefix(), ns);
		def.addNamespace("soap", NS_WSDL_SOAP);
		def.addNamespace("xsd", XMLConstants.W3C_XML_SCHEMA_NS_URI);
		String service = qName.getLocalPart();

		PortType portType = def.createPortType();
		portType.setQName(new QName(ns, service + "PortType"));
		portType.setUndefined(false);
		def.addPortType(portType);

		Binding binding = def.createBinding();
		binding.setQName(new QName(ns, service + "HttpBinding"));
		binding.setPortType(portType);
		binding.setUndefined(false);
		SOAPBinding soapBinding = (SOAPBinding) registry.createExtension(Binding.class, new QName(NS_WSDL_SOAP, "binding"));
		soapBinding.setStyle("document");
		soapBinding.setTransportURI(SOAP_HTTP);
		binding.addExtensibilityElement(soapBinding);
		def.addBinding(binding);

		for (Method method : MethodHelper.getMethods(clazz)) {
			String name = method.getName();
			// Overloads share one operation: only the first method of a name is described, and
			// later ones add nothing. With null input and output names, getOperation matches by
			// name alone.
			if (portType.getOperation(name, null, null) != null) {
				continue;
			}
			Operation op = def.createOperation();
			op.setName(name);
			op.setUndefined(false);
			Input input = def.createInput();
			// For method foo, the request message fooRequest carries element foo and the response
			// message fooResponse carries element fooResponse.
			input.setMessage(createMessage(def, ns, name + "Request", name));
			op.setInput(input);
			Output output = def.createOutput();
			output.setMessage(createMessage(def, ns, name + "Response", name + "Response"));
			op.setOutput(output);
			portType.addOperation(op);

			BindingOperation bop = def.createBindingOperation();
			bop.setName(name);
			bop.setOperation(op);
			SOAPOperation soapOp = (SOAPOperation) registry.createExtension(BindingOperation.class, new QName(NS_WSDL_SOAP, "operation"));
			// The SOAP action is empty, so an operation is told apart only by the wrapper element
			// in the body.
			soapOp.setSoapActionURI("");
			bop.addExtensibilityElement(soapOp);
			BindingInput bin = def.createBindingInput();
			bin.addExtensibilityElement(literal(registry, BindingInput.class));
			bop.setBindingInput(bin);
			BindingOutput bout = def.createBindingOutput();
			bout.addExtensibilityElement(literal(registry, BindingOutput.class));
			bop.setBindingOutput(bout);
			binding.addBindingOperation(bop);
		}

		Service svc = def.createService();
		svc.setQName(new QName(ns, service));
		Port port = def.createPort();
		port.setName(service + "HttpPort");
		port.setBinding(binding);
		// Without a URL the port has no soap:address, so the WSDL names the port but gives no
		// endpoint.
		if (url != null) {
			SOAPAddress address = (SOAPAddress) registry.createExtension(Port.class, new QName(NS_WSDL_SOAP, "address"));
			address.setLocationURI(url);
			port.addExtensibilityElement(address);
		}
		svc.addPort(port);
		def.addService(svc);
		return def;
	}

	/**
	 * One part, named parameters, that points to an element rather than a type, as
	 * document/literal wrapped style requires.
	 */
	private static Message createMessage(Definition def, String ns, String name, String element) {
		Message message = def.createMessage();
		message.setQName(new QName(ns, name));
		message.setUndefined(false);
		Part part = def.createPart();
		part.setName("parameters");
		part.setElementName(new QName(ns, element));
		message.addPart(part);
		def.addMessage(message);
		return message;
	}

	private static SOAPBody literal(ExtensionRegistry registry, Class parent) throws Exception {
		SOAPBody body = (SOAPBody) registry.createExtension(parent, new QName(NS_WSDL_SOAP, "body"));
		body.setUse("literal");
		return body;
	}
}
