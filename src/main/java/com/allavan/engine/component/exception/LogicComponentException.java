/*
 * Logic component runtime failure. Its constructors pass an error code to EOSRuntimeException
 * together with parameters, a cause, or a message and parameters.
 */
package com.allavan.engine.component.exception;

import com.allavan.system.exception.EOSRuntimeException;

/**
 * 逻辑构件的运行时异常
 */
public class LogicComponentException extends EOSRuntimeException {

	private static final long serialVersionUID = 1L;

	public LogicComponentException(String code, Object[] params) {
		super(code, params);
	}

	public LogicComponentException(String code, Throwable cause) {
		super(code, cause);
	}

	public LogicComponentException(String code, String message, Object[] params) {
		super(code, message, params);
	}
}
