/*
 * Immutable result of one operation on a named contribution; success is judged only by the absence
 * of an exception.
 */
package com.allavan.system.application.mbean;

import java.io.Serializable;

/**
 * 对一个构件操作的结果
 */
public class ContributionOprStatusModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final Throwable exception;

	/**
	 * @param name 构件名
	 * @param exception 失败的原因，成功时为null
	 */
	public ContributionOprStatusModel(String name, Throwable exception) {
		this.name = name;
		this.exception = exception;
	}

	public String getName() {
		return name;
	}

	public boolean isOK() {
		// Only the exception is examined; a null name does not affect the result.
		return exception == null;
	}

	public Throwable getException() {
		return exception;
	}
}
