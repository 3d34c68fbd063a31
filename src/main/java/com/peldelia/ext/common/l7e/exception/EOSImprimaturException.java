/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.peldelia.ext.common.l7e.exception;

/**
 * 许可校验失败（签名不符或必需属性不合法）
 */
public class EOSImprimaturException extends Exception {

	private static final long serialVersionUID = 1L;

	public EOSImprimaturException(String message) {
		super(message);
	}
}
