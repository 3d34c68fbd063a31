/*
 * Checked exception carrying only a message, with no cause attached.
 */
package com.allavan.system.exception;

/**
 * 连接远程服务失败
 */
public class RemoteConnectException extends Exception {

	private static final long serialVersionUID = 1L;

	public RemoteConnectException(String message) {
		super(message);
	}
}
