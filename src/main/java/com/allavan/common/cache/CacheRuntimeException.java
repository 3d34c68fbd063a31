/*
 * Cache runtime failure carried as an error code with optional parameters and an optional cause;
 * each constructor passes them unchanged to EOSRuntimeException.
 */
package com.allavan.common.cache;

import com.allavan.system.exception.EOSRuntimeException;

/**
 * 缓存的运行期异常，以错误码（或消息）和参数表示。
 */
public class CacheRuntimeException extends EOSRuntimeException {

	private static final long serialVersionUID = 1L;

	public CacheRuntimeException(String code) {
		super(code);
	}

	public CacheRuntimeException(String code, Object[] params) {
		super(code, params);
	}

	public CacheRuntimeException(String code, Object[] params, Throwable cause) {
		super(code, params, cause);
	}
}
