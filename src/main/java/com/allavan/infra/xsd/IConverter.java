package com.allavan.infra.xsd;

/**
 * Converts the values of a simple schema type to and from their lexical form.
 */
public interface IConverter {
	String print(Object value);

	Object parse(String text);
}
