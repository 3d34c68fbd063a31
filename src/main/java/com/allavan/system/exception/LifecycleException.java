/*
 * Checked exception, so callers of start and stop must catch or declare it; it takes a message, a
 * cause, or both.
 */
package com.allavan.system.exception;

/**
 * 生命周期（启动、停止）失败时抛出的异常
 */
public class LifecycleException extends Exception {

	private static final long serialVersionUID = 1L;

	public LifecycleException(String message) {
		super(message);
	}

	public LifecycleException(Throwable cause) {
		super(cause);
	}

	public LifecycleException(String message, Throwable cause) {
		super(message, cause);
	}
}
