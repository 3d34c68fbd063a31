/*
 * Carries an error code with its message parameters; the second constructor wraps the offending
 * XML as the single parameter.
 */
package com.peldelia.ext.infra.xsd;

import com.allavan.system.exception.EOSRuntimeException;

/**
 * Failure of XML serialization by schema.
 */
public class XMLSerializationException extends EOSRuntimeException {

	public XMLSerializationException(String code, Object[] params) {
		super(code, params);
	}

	public XMLSerializationException(String code, String xml) {
		super(code, new Object[] { xml });
	}
}
