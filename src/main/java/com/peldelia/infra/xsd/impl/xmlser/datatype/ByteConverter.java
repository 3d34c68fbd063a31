package com.peldelia.infra.xsd.impl.xmlser.datatype;

import com.allavan.infra.xsd.IConverter;

/**
 * Converts the java.lang.Byte values of their schema types.
 */
public class ByteConverter implements IConverter {
	public String print(Object value) {
		return value.toString();
	}

	public Object parse(String text) {
		return Byte.valueOf(text.trim());
	}
}
