/*
 * Static helpers for null and blank checks, concatenation, MessageFormat formatting, wildcard
 * matching and tokenizing, delegating to the JDK, Commons IO or Spring where they can.
 */
package com.allavan.system.utility;

import java.text.MessageFormat;

import org.apache.commons.io.FilenameUtils;
import org.springframework.util.StringUtils;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 把各参数的字符串形式依次连接起来
	 */
	public static String concat(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			// A null part is appended as the text "null"; with no parts the result is "".
			sb.append(part);
		}
		return sb.toString();
	}

	public static boolean isNull(String str) {
		return str == null;
	}

	public static boolean isNotNull(String str) {
		return str != null;
	}

	public static boolean isNullOrBlank(String str) {
		// trim drops every leading and trailing character up to the space character, so a string
		// of only tabs and newlines counts as blank.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 不为null且不是空白串
	 */
	public static boolean isNotNullAndBlank(String str) {
		return !isNullOrBlank(str);
	}

	public static boolean equal(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/**
	 * 按MessageFormat格式化，无参数时原样返回
	 */
	public static String format(String pattern, Object[] params) {
		if (pattern == null || params == null || params.length == 0) {
			// Without params the pattern skips MessageFormat, so quotes and braces stay as
			// written; with params, format("{0}-{1}", {"a","b"}) gives "a-b".
			return pattern;
		}
		return MessageFormat.format(pattern, params);
	}

	/**
	 * 通配符匹配，?匹配一个字符，*匹配任意个字符
	 */
	public static boolean isWildcardMatch(String text, String pattern) {
		return FilenameUtils.wildcardMatch(text, pattern);
	}

	public static String[] tokenizeToStringArray(String str, String delimiters) {
		// Trims each token and drops empty ones: "a, ,b" split on "," gives {"a","b"}; each
		// character of delimiters acts as a separate delimiter.
		return tokenizeToStringArray(str, delimiters, true, true);
	}

	public static String[] tokenizeToStringArray(String str, String delimiters, boolean trimTokens,
			boolean ignoreEmptyTokens) {
		return StringUtils.tokenizeToStringArray(str, delimiters, trimTokens, ignoreEmptyTokens);
	}
}
