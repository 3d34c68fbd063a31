/*
 * Unchecked exception for the EJB layer whose message is a template filled with optional
 * parameters through StringUtil.format.
 */
package com.peldelia.ext.access.ejb.exception;

import com.allavan.system.utility.StringUtil;

/**
 * EJB异常类。
 * 
 */
public class EJBRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -6165010857745997369L;

	/**
	 * Constructors that take no params keep this empty array, so getMessage still formats the
	 * plain message.
	 */
	Object[] params = new Object[0];

	public EJBRuntimeException(String msg) {
		super(msg);
	}

	public EJBRuntimeException(String msg, Object[] params) {
		super(msg);
		this.params = params;
	}

	public EJBRuntimeException(Throwable cause) {
		super(cause);

	}

	public EJBRuntimeException(String msg, Throwable cause) {
		super(msg, cause);

	}

	public EJBRuntimeException(String msg, Object[] params, Throwable cause) {
		super(msg, cause);
		this.params = params;

	}

	/**
	 * Applies the formatting each time getMessage is called, not once when the exception is built.
	 */
	public String getMessage() {
		return StringUtil.format(super.getMessage(), this.params);
	}
}
