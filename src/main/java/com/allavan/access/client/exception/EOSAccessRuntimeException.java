/*
 * Runtime error of the remote access client. It is built from an error code, such as the
 * CLIENT_12000092 constant, and passed to EOSRuntimeException.
 */
package com.allavan.access.client.exception;

import com.allavan.system.exception.EOSRuntimeException;

/**
 * 远程访问客户端的运行时异常
 */
public class EOSAccessRuntimeException extends EOSRuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * 应用尚未启动，不能建立远程调用
	 */
	public static final String CLIENT_12000092 = "CLIENT_12000092";

	public EOSAccessRuntimeException(String code) {
		super(code);
	}
}
