package com.peldelia.ext.engine.component;

/**
 * 逻辑构件的错误码
 */
public class ExceptionConstant {

	/**
	 * 构件资源文件不存在
	 */
	public static final String LogicComponentException_16101006 = "16101006";

	/**
	 * 该资源不是一个构件
	 */
	public static final String LogicComponentException_16101007 = "16101007";

	/**
	 * 构件定义文件相对路径获取失败
	 */
	public static final String LogicComponentException_16101008 = "16101008";

	/**
	 * 逻辑流定义文件不存在
	 */
	public static final String LogicComponentException_16101009 = "16101009";
}
