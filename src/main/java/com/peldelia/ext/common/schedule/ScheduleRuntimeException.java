/*
 * Unchecked scheduling error. It passes an error code with message parameters, with or without a
 * cause, or only a cause, straight to the base runtime exception.
 */
package com.peldelia.ext.common.schedule;

import com.allavan.system.exception.EOSRuntimeException;

/**
 * 调度异常，错误码见ExceptionConstant
 */
public class ScheduleRuntimeException extends EOSRuntimeException {

	private static final long serialVersionUID = 1L;

	public ScheduleRuntimeException(String code, Object[] params) {
		super(code, params);
	}

	public ScheduleRuntimeException(String code, Object[] params, Throwable cause) {
		super(code, params, cause);
	}

	public ScheduleRuntimeException(Throwable cause) {
		super(cause);
	}
}
