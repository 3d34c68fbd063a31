/*
 * Holds error-code strings as constants; the class cannot be instantiated.
 */
package com.peldelia.ext.das.entity;

/**
 * 数据实体访问的错误码。
 */
public class ExceptionConstant {

	private ExceptionConstant() {
	}

	/**
	 * LOB临时目录的路径是一个文件
	 */
	public static final String DAS_14101028 = "14101028";
}
