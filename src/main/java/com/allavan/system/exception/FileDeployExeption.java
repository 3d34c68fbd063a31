/*
 * Unchecked file-deployment failure, always built with both a message and a cause.
 */
package com.allavan.system.exception;

/**
 * 文件部署失败
 */
public class FileDeployExeption extends CommonException {

	private static final long serialVersionUID = 1L;

	public FileDeployExeption(String message, Throwable cause) {
		super(message, cause);
	}
}
