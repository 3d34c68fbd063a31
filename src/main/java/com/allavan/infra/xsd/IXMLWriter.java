/*
 * Declares the namespace-aware operations used to emit XML: looking up and binding prefixes,
 * declaring namespaces, opening and closing elements, and writing attributes and text.
 */
package com.allavan.infra.xsd;

/**
 * An XML stream writer whose failures are unchecked.
 */
public interface IXMLWriter {
	String getPrefix(String uri);

	String getNamespaceURI(String prefix);

	void setPrefix(String prefix, String uri);

	void writeNamespace(String prefix, String uri);

	void writeStartElement(String localName);

	void writeStartElement(String namespaceURI, String localName);

	void writeAttribute(String namespaceURI, String localName, String value);

	void writeCharacters(String text);

	void writeEndElement();
}
