package com.peldelia.infra.xsd.impl.xmlser.datatype;

import com.allavan.infra.xsd.IConverter;

/**
 * Converts the java.math.BigInteger values of their schema types.
 */
public class BigIntegerConverter implements IConverter {
	public String print(Object value) {
		return value.toString();
	}

	public Object parse(String text) {
		return new java.math.BigInteger(text.trim());
	}
}
