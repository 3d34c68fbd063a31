/*
 * Unchecked base exception with message, cause, or message-and-cause constructors, extended by the
 * deployment, resource and service exceptions here.
 */
package com.allavan.system.exception;

/**
 * 系统公共运行时异常
 */
public class CommonException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CommonException(String message) {
		super(message);
	}

	public CommonException(Throwable cause) {
		super(cause);
	}

	public CommonException(String message, Throwable cause) {
		super(message, cause);
	}
}
