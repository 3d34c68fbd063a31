/*
 * Prints bytes as standard Base64 text and parses Base64 text back into a byte array.
 */
package com.peldelia.infra.xsd.impl.xmlser.datatype;

import com.allavan.infra.xsd.IConverter;

/**
 * Converts xsd:base64Binary as byte[].
 */
public class Base64BinaryConverter implements IConverter {
	public String print(Object value) {
		return java.util.Base64.getEncoder().encodeToString((byte[]) value);
	}

	public Object parse(String text) {
		// The MIME decoder skips line breaks, so Base64 text wrapped over several lines also
		// parses.
		return java.util.Base64.getMimeDecoder().decode(text.trim());
	}
}
