/*
 * Unchecked exception built from a message alone, without a cause.
 */
package com.allavan.system.exception;

/**
 * 系统服务的使用错误
 */
public class SystemServiceException extends CommonException {

	private static final long serialVersionUID = 1L;

	public SystemServiceException(String message) {
		super(message);
	}
}
