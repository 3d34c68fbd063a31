/*
 * Wraps a StAX cursor so callers can walk elements without handling checked exceptions. setReader
 * must run before any other call, because every method reads from the reader it creates; each call
 * builds that reader from a fresh factory.
 */
package com.peldelia.ext.infra.xsd.xmlser;

import java.io.Reader;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * An XML stream reader on a character reader, its failures turned unchecked. Prefixes that the
 * document does not bind are looked up in the namespace context, when one is set.
 */
public class StreamReader {
	private XMLStreamReader reader;

	private NamespaceContext namespaceContext;

	public void setReader(Reader r) {
		try {
			reader = XMLInputFactory.newInstance().createXMLStreamReader(r);
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setNamespaceContext(NamespaceContext nc) {
		this.namespaceContext = nc;
	}

	public boolean isStartElement() {
		return reader.isStartElement();
	}

	public boolean isEndElement() {
		return reader.isEndElement();
	}

	/**
	 * Advances past text, comments and every other event to the next start or end element, or to
	 * END_DOCUMENT. Unlike XMLStreamReader.nextTag, it does not fail on non-whitespace text.
	 */
	public int nextTag() {
		try {
			int event = reader.next();
			while (event != XMLStreamReader.START_ELEMENT && event != XMLStreamReader.END_ELEMENT
					&& event != XMLStreamReader.END_DOCUMENT) {
				event = reader.next();
			}
			return event;
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getElementText() {
		try {
			return reader.getElementText();
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getNamespaceURI() {
		String uri = reader.getNamespaceURI();
		return uri == null ? "" : uri;
	}

	/**
	 * A prefix bound in the document wins over the namespace context. A prefix found in neither
	 * gives an empty string rather than null.
	 */
	public String getNamespaceURI(String prefix) {
		String uri = reader.getNamespaceURI(prefix);
		if (uri == null && namespaceContext != null) {
			uri = namespaceContext.getNamespaceURI(prefix);
		}
		return uri == null ? "" : uri;
	}

	public String getLocalName() {
		return reader.getLocalName();
	}

	public String getAttributeValue(String namespaceURI, String localName) {
		return reader.getAttributeValue(namespaceURI, localName);
	}

	public void close() {
		try {
			reader.close();
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}
}
