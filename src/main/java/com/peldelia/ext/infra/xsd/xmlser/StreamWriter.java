/*
 * Wraps a StAX writer so the XML writing interface can be served without handling checked
 * exceptions. setWriter must run first, because every other method writes through the writer it
 * creates. Prefix bindings are set before the elements that use them. writeNamespace and
 * writeAttribute follow writeStartElement and come before any content. flush pushes buffered
 * output on to the Writer.
 */
package com.peldelia.ext.infra.xsd.xmlser;

import com.allavan.infra.xsd.IXMLWriter;

import java.io.Writer;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * An XML stream writer on a character writer, its failures turned unchecked.
 */
public class StreamWriter implements IXMLWriter {
	private XMLStreamWriter writer;

	public void setWriter(Writer w) {
		try {
			writer = XMLOutputFactory.newInstance().createXMLStreamWriter(w);
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * StAX allows this only once, at the start of the document, before any element is written. It
	 * declares no namespaces; writeNamespace does that.
	 */
	public void setNamespaceContext(NamespaceContext nc) {
		try {
			writer.setNamespaceContext(nc);
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getPrefix(String uri) {
		try {
			return writer.getPrefix(uri);
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getNamespaceURI(String prefix) {
		return writer.getNamespaceContext().getNamespaceURI(prefix);
	}

	/**
	 * This only records the binding for prefix lookup. No xmlns attribute is written unless
	 * writeNamespace is called.
	 */
	public void setPrefix(String prefix, String uri) {
		try {
			writer.setPrefix(prefix, uri);
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	public void writeNamespace(String prefix, String uri) {
		try {
			writer.writeNamespace(prefix, uri);
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	public void writeStartElement(String localName) {
		try {
			writer.writeStartElement(localName);
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The URI must already be bound through setPrefix or the context, or the non-repairing default
	 * writer throws.
	 */
	public void writeStartElement(String namespaceURI, String localName) {
		try {
			writer.writeStartElement(namespaceURI, localName);
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	public void writeAttribute(String namespaceURI, String localName, String value) {
		try {
			writer.writeAttribute(namespaceURI, localName, value);
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	public void writeCharacters(String text) {
		try {
			writer.writeCharacters(text);
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	public void writeEndElement() {
		try {
			writer.writeEndElement();
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	public void flush() {
		try {
			writer.flush();
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Releases the writer's resources; by the StAX contract the underlying Writer stays open.
	 */
	public void close() {
		try {
			writer.close();
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}
}
