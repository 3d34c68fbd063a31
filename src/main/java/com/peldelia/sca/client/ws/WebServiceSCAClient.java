/*
 * Calls one port of a SOAP service described by a WSDL. The constructor finds the WSDL definition
 * and picks the port; each call to invoker then looks up the operation on that port's binding,
 * builds the request wrapper with one child per argument named after the schema's elements, and
 * sends it to the port's SOAP address. The reply's wrapper children are converted with the
 * converters registered for their declared schema types. Definition and port are set once and only
 * read afterwards.
 */
package com.peldelia.sca.client.ws;

import com.allavan.infra.xsd.ConverterRegistry;
import com.allavan.infra.xsd.IConverter;
import com.peldelia.ext.infra.wsclient.WSDLCache;
import com.peldelia.ext.infra.xsd.xmlser.XMLSerializer;
import com.peldelia.ext.sca.client.SCAClient;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.apache.tuscany.sca.policy.PolicySet;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Calls the operations of a document/literal wrapped SOAP service. The WSDL element is either
 * the WSDL's location, or "namespace#wsdl.service(name)" or "namespace#wsdl.port(service/port)"
 * of a WSDL already read. Arguments are written in the order of the request wrapper's elements;
 * the reply's elements are read by their schema types (one value, or an Object[] of several).
 */
public class WebServiceSCAClient implements SCAClient {
	private static final String XSI = XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI;

	static {
		// binds the built-in schema types to their converters
		new XMLSerializer();
	}

	private Definition definition;

	private Port port;

	private List<PolicySet> policySets;

	public WebServiceSCAClient(String wsdlElement) throws Exception {
		this(wsdlElement, Collections.<PolicySet> emptyList());
	}

	public WebServiceSCAClient(String wsdlElement, List<PolicySet> policySets) throws Exception {
		this.policySets = policySets;
		// Without the marker the whole string is taken as the WSDL's URL.
		int idx = wsdlElement.indexOf("#wsdl.");
		String serviceName = null;
		String portName = null;
		if (idx < 0) {
			definition = WSDLCache.getDefinition(new URL(wsdlElement));
		} else {
			definition = WSDLCache.findDefinition(wsdlElement.substring(0, idx));
			// Takes the text between the first "(" after the marker and the last ")":
			// "ns#wsdl.port(Svc/P1)" gives service Svc and port P1, and "ns#wsdl.service(Svc)"
			// gives service Svc and no port name.
			String selector = wsdlElement.substring(wsdlElement.indexOf('(', idx) + 1, wsdlElement.lastIndexOf(')'));
			serviceName = selector.contains("/") ? selector.substring(0, selector.indexOf('/')) : selector;
			portName = selector.contains("/") ? selector.substring(selector.indexOf('/') + 1) : null;
		}
		if (definition == null) {
			throw new IllegalArgumentException("no WSDL for " + wsdlElement);
		}
		// The loop stops at the first port found; with no service name, the first service in the
		// map's order is used.
		for (Iterator it = definition.getServices().values().iterator(); it.hasNext() && port == null;) {
			Service service = (Service) it.next();
			if (serviceName == null || serviceName.equals(service.getQName().getLocalPart())) {
				// With no port name, the service's first port is taken.
				port = portName == null ? (Port) service.getPorts().values().iterator().next() : service.getPort(portName);
			}
		}
		if (port == null) {
			throw new IllegalArgumentException("no service port for " + wsdlElement);
		}
	}

	public Object invoker(String methodName, Object[] args) throws Throwable {
		// Looks the operation up by name alone, with no input or output names to tell overloads
		// apart.
		BindingOperation op = port.getBinding().getBindingOperation(methodName, null, null);
		if (op == null) {
			throw new IllegalArgumentException("no operation " + methodName + " at " + port.getName());
		}
		// The request wrapper is the element of the input message's first part.
		QName request = ((Part) op.getOperation().getInput().getMessage().getParts().values().iterator().next()).getElementName();
		SOAPMessage message = MessageFactory.newInstance().createMessage();
		SOAPElement wrapper = message.getSOAPBody().addChildElement(new QName(request.getNamespaceURI(), request.getLocalPart(), "ns"));
		List<Element> params = getChildElements(request);
		for (int i = 0; args != null && i < args.length; i++) {
			// Arguments beyond the declared elements are named by position, so a third argument
			// with two declared elements becomes "in2".
			String name = i < params.size() ? params.get(i).getAttribute("name") : "in" + i;
			SOAPElement arg = wrapper.addChildElement(new QName(request.getNamespaceURI(), name, "ns"));
			if (args[i] == null) {
				// A null argument is sent as an empty element marked xsi:nil="true".
				arg.addAttribute(new QName(XSI, "nil", "xsi"), "true");
			} else {
				// With no declared type or no registered converter, the argument's toString is
				// sent instead.
				IConverter converter = i < params.size() ? getConverter(params.get(i)) : null;
				arg.addTextNode(converter == null ? args[i].toString() : converter.print(args[i]));
			}
		}
		// The SOAPAction is quoted; if several SOAP operation elements carry one, the last one
		// wins.
		for (Object ext : op.getExtensibilityElements()) {
			if (ext instanceof SOAPOperation && ((SOAPOperation) ext).getSoapActionURI() != null) {
				message.getMimeHeaders().setHeader("SOAPAction", "\"" + ((SOAPOperation) ext).getSoapActionURI() + "\"");
			}
		}
		// Applies the header and body changes to the message before it is sent.
		message.saveChanges();

		SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
		SOAPMessage reply;
		try {
			reply = connection.call(message, getAddress());
		} finally {
			// The connection is closed even when the call throws.
			connection.close();
		}
		SOAPBody body = reply.getSOAPBody();
		if (body.hasFault()) {
			// A SOAP fault becomes an exception carrying only the fault string.
			throw new Exception(body.getFault().getFaultString());
		}
		// The reply's wrapper is the body's first child element, and its element children are the
		// values.
		Element response = firstElement(body);
		QName responseName = ((Part) op.getOperation().getOutput().getMessage().getParts().values().iterator().next()).getElementName();
		List<Element> outs = getChildElements(responseName);
		List<Object> values = new ArrayList<Object>();
		for (Node n = response == null ? null : response.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element e = (Element) n;
				Element declared = null;
				// Matches by local name; if several declarations share a name, the last one is
				// used.
				for (Element out : outs) {
					if (out.getAttribute("name").equals(e.getLocalName())) {
						declared = out;
					}
				}
				IConverter converter = declared == null ? null : getConverter(declared);
				String text = e.getTextContent();
				// xsi:nil="true" gives null; otherwise the text goes through the declared type's
				// converter, or stays a String when there is none, so "42" declared as xsd:int
				// becomes whatever that converter parses.
				values.add("true".equals(e.getAttributeNS(XSI, "nil")) ? null : converter == null ? text : converter.parse(text));
			}
		}
		if (values.isEmpty()) {
			return null;
		}
		// No values give null, one value is returned as itself, and several come back as an
		// Object[] in reply order.
		return values.size() == 1 ? values.get(0) : values.toArray();
	}

	private String getAddress() {
		// Uses the port's first SOAP address element.
		for (Object ext : port.getExtensibilityElements()) {
			if (ext instanceof SOAPAddress) {
				return ((SOAPAddress) ext).getLocationURI();
			}
		}
		throw new IllegalStateException("no address for port " + port.getName());
	}

	/**
	 * The elements of the sequence of a global element of the WSDL's schemas.
	 */
	private List<Element> getChildElements(QName element) {
		// Collects every xsd:element under the matching global element, at any depth and in
		// document order, from schemas whose targetNamespace equals the element's namespace; the
		// list is empty when the WSDL has no types.
		List<Element> result = new ArrayList<Element>();
		if (definition.getTypes() == null) {
			return result;
		}
		for (Object ext : definition.getTypes().getExtensibilityElements()) {
			if (!(ext instanceof Schema)) {
				continue;
			}
			Element schema = ((Schema) ext).getElement();
			if (!element.getNamespaceURI().equals(schema.getAttribute("targetNamespace"))) {
				continue;
			}
			for (Node n = schema.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "element".equals(n.getLocalName())
						&& element.getLocalPart().equals(((Element) n).getAttribute("name"))) {
					NodeList list = ((Element) n).getElementsByTagNameNS(XMLConstants.W3C_XML_SCHEMA_NS_URI, "element");
					for (int i = 0; i < list.getLength(); i++) {
						result.add((Element) list.item(i));
					}
				}
			}
		}
		return result;
	}

	private static IConverter getConverter(Element declared) {
		// For a type "xs:int", the prefix xs is resolved in the declaring element's scope, and the
		// registry is asked for that namespace and "int".
		String type = declared.getAttribute("type");
		int idx = type.indexOf(':');
		// An unprefixed or absent type resolves the default namespace; if nothing is bound, no
		// converter is used.
		String ns = declared.lookupNamespaceURI(idx > 0 ? type.substring(0, idx) : null);
		return ns == null ? null : ConverterRegistry.getConverter(ns, type.substring(idx + 1));
	}

	/**
	 * Skips text and other non-element nodes; returns null when the parent has no element child.
	 */
	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}
}
