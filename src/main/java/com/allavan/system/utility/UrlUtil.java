/*
 * Turns a location string into a URL, as a URL when it has a scheme, otherwise as a file path.
 */
package com.allavan.system.utility;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL工具类
 */
public class UrlUtil {

	/**
	 * 将URL字符串或文件路径转换为URL
	 * @param location URL（如file:/a.xml、jar:...）或文件路径
	 * @return URL
	 */
	public static URL getURL(String location) {
		try {
			// A colon at index 0 or 1, as in "C:\a.xml", or no colon at all sends the text to the
			// file branch; unparsable URLs fall through there too.
			if (location.indexOf(':') > 1) {
				return new URL(location);
			}
		} catch (MalformedURLException ignore) {
			// 按文件路径处理
		}
		try {
			return new File(location).toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Invalid location '" + location + "'.", e);
		}
	}
}
