package com.peldelia.infra.xsd.impl.xmlser.datatype;

import com.allavan.infra.xsd.IConverter;

/**
 * Converts the java.lang.Float values of their schema types.
 */
public class FloatConverter implements IConverter {
	public String print(Object value) {
		return value.toString();
	}

	public Object parse(String text) {
		return Float.valueOf(text.trim());
	}
}
