/*
 * Loads key/value pairs from a properties-format file or stream and answers lookups, returning
 * null for absent keys.
 */
package com.allavan.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 产品信息：服务器主目录下version文件的键值（如embedded=true）
 */
public class ProductInfo {

	private final Properties values = new Properties();

	public static ProductInfo parse(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return parse(in);
		} finally {
			// The file stream is closed even if loading fails; the stream overload leaves closing
			// to its caller.
			in.close();
		}
	}

	public static ProductInfo parse(InputStream in) throws IOException {
		ProductInfo info = new ProductInfo();
		info.values.load(in);
		return info;
	}

	public String getValue(String key) {
		return values.getProperty(key);
	}
}
