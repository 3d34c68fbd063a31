/*
 * Provides null-tolerant substring replacement and package-to-path conversion.
 */
package com.peldelia.ext.system.helper;

/**
 * 字符串辅助方法
 */
public class StringHelper {

	/**
	 * 把s中所有的from替换为to
	 */
	public static String replace(String s, String from, String to) {
		// An empty from is rejected because String.replace would insert to between every
		// character.
		if (s == null || from == null || from.length() == 0) {
			return s;
		}
		return s.replace(from, to);
	}

	/**
	 * 包名转为路径，如a.b.c为a/b/c
	 */
	public static String toPathFromPackageName(String packageName) {
		return packageName.replace('.', '/');
	}
}
