/*
 * Converts between URI objects and text: printing calls toString, and parsing trims the text and
 * builds a java.net.URI.
 */
package com.peldelia.infra.xsd.impl.xmlser.datatype;

import com.allavan.infra.xsd.IConverter;

/**
 * Converts xsd:anyURI as java.net.URI.
 */
public class AnyURIConverter implements IConverter {
	public String print(Object value) {
		return value.toString();
	}

	public Object parse(String text) {
		return java.net.URI.create(text.trim());
	}
}
