package com.allavan.system.exception;

/**
 * 资源加载失败
 */
public class ResourceLoadException extends CommonException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param type 资源类型
	 * @param name 资源名称
	 * @param message 说明
	 * @param cause 原因
	 */
	public ResourceLoadException(String type, String name, String message, Throwable cause) {
		super(type + " '" + name + "': " + message, cause);
	}
}
