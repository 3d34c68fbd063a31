/*
 * Unchecked exception for serialization configuration errors; both constructors pass a message
 * code and its parameters to the base class.
 */
package com.peldelia.ext.sca.serialize;

import com.allavan.system.exception.EOSRuntimeException;

/**
 * Runtime exception of the service serialization configuration.
 */
public class SerializeException extends EOSRuntimeException {

	public SerializeException(String code, Object[] params) {
		super(code, params);
	}

	public SerializeException(String code, Object[] params, Throwable e) {
		super(code, params, e);
	}
}
