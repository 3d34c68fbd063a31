package com.peldelia.infra.xsd.impl.xmlser.datatype;

import com.allavan.infra.xsd.IConverter;

/**
 * Converts the java.math.BigDecimal values of their schema types.
 */
public class BigDecimalConverter implements IConverter {
	public String print(Object value) {
		return ((java.math.BigDecimal) value).toPlainString();
	}

	public Object parse(String text) {
		return new java.math.BigDecimal(text.trim());
	}
}
