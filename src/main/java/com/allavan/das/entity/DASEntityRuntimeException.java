/*
 * Data entity access failure carried as an error code with parameters.
 */
package com.allavan.das.entity;

import com.allavan.system.exception.EOSRuntimeException;

/**
 * 数据实体访问的运行期异常，以错误码和参数表示。
 */
public class DASEntityRuntimeException extends EOSRuntimeException {

	private static final long serialVersionUID = 1L;

	public DASEntityRuntimeException(String code, Object[] params) {
		super(code, params);
	}
}
