package com.allavan.system.exception;

/**
 * 资源不存在
 */
public class ResourceNotFoundException extends CommonException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param type 资源类型
	 * @param name 资源名称
	 */
	public ResourceNotFoundException(String type, String name) {
		super(type + " '" + name + "' not found.");
	}
}
