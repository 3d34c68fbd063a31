/*
 * Turns level names from configuration into log4j Level objects using log4j's own parser.
 */
package com.allavan.system.logging;

import org.apache.log4j.Level;

/**
 * 日志级别的转换
 */
public class XLevel {

	/**
	 * 按名称（不区分大小写，如"debug"、"WARN"）取log4j级别；无法识别的名称按log4j的规则取DEBUG
	 */
	public static Level toLevel(String name) {
		return Level.toLevel(name);
	}
}
