/*
 * Wraps the cause of a failed serialization or deserialization.
 */
package com.allavan.data.serialize;

import com.allavan.system.exception.EOSRuntimeException;

/**
 * 对象序列化、反序列化失败
 */
public class SerializeException extends EOSRuntimeException {

	public SerializeException(Throwable cause) {
		super(cause);
	}
}
