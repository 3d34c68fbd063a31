/*
 * Shared by the marshalling and unmarshalling contexts to read and write named properties. A Map
 * is accessed by key and any other object as a bean through commons-beanutils. Access failures are
 * wrapped in XMLSerializationException.
 */
package com.peldelia.infra.xsd.impl.xmlser;

import com.allavan.infra.xsd.ConverterRegistry;
import com.allavan.infra.xsd.IConverter;
import com.allavan.infra.xsd.model.IType;
import com.peldelia.ext.infra.xsd.XMLSerializationException;

import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Property access on beans and maps, and the converter of a simple type (or of its nearest base
 * type that has one).
 */
class Values {
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	static IConverter getConverter(IType type) {
		// The walk goes up the base types, so a derived type without its own converter uses the
		// nearest base type's converter.
		for (IType t = type; t != null; t = t.getBaseType()) {
			IConverter converter = ConverterRegistry.getConverter(t.getURI(), t.getName());
			if (converter != null) {
				return converter;
			}
		}
		return null;
	}

	static Object get(Object bean, String name) {
		try {
			if (bean instanceof Map) {
				return ((Map) bean).get(name);
			}
			// A bean without a readable property of that name reads as null instead of failing.
			return PropertyUtils.isReadable(bean, name) ? PropertyUtils.getProperty(bean, name) : null;
		} catch (Exception e) {
			throw new XMLSerializationException("PROPERTY_NOT_ACCESSIBLE", new Object[] { name, e });
		}
	}

	static void set(Object bean, String name, Object value) {
		try {
			if (bean instanceof Map) {
				((Map) bean).put(name, value);
			} else if (PropertyUtils.isWriteable(bean, name)) {
				PropertyUtils.setProperty(bean, name, value);
			}
		} catch (Exception e) {
			throw new XMLSerializationException("PROPERTY_NOT_ACCESSIBLE", new Object[] { name, e });
		}
	}
}
