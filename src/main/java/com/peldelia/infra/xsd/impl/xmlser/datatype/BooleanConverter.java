package com.peldelia.infra.xsd.impl.xmlser.datatype;

import com.allavan.infra.xsd.IConverter;

/**
 * Converts the java.lang.Boolean values of their schema types.
 */
public class BooleanConverter implements IConverter {
	public String print(Object value) {
		return value.toString();
	}

	public Object parse(String text) {
		return Boolean.valueOf("true".equals(text.trim()) || "1".equals(text.trim()));
	}
}
