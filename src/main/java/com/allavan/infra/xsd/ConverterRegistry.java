package com.allavan.infra.xsd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The converters of simple schema types, by type namespace and name.
 */
public class ConverterRegistry {
	private static Map<String, IConverter> converters = new ConcurrentHashMap<String, IConverter>();

	public static void bind(String namespaceURI, String localName, IConverter converter) {
		converters.put(namespaceURI + "#" + localName, converter);
	}

	public static IConverter getConverter(String namespaceURI, String localName) {
		return converters.get(namespaceURI + "#" + localName);
	}
}
