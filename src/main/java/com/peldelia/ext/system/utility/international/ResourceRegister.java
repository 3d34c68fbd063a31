/*
 * Holds loaded properties per category, keyed by each file's absolute path. Registration reads the
 * file outside the lock and then stores the result. Lookup matches only the file name, so
 * same-named files in different directories are searched in registration order, and the first one
 * holding the key wins.
 */
package com.peldelia.ext.system.utility.international;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 异常（"EXCEPTION"）与国际化（"I18N"）资源文件的注册表。资源文件为UTF-8的properties文件，
 * 文件名为"资源包名[_语言[_国家]].properties"，如message_zh_CN.properties属于资源包message。
 */
public class ResourceRegister {

	private static final Map<String, Map<String, Properties>> RESOURCES = new HashMap<String, Map<String, Properties>>();

	/**
	 * 读取并注册资源文件，同一文件再次注册时替换原有内容
	 * @param category 资源类别："EXCEPTION"或"I18N"
	 * @param filePath 资源文件路径
	 */
	public static void registerResource(String category, String filePath) {
		Properties properties = new Properties();
		try {
			// Reading through a UTF-8 reader avoids the ISO-8859-1 decoding that Properties.load
			// applies to an InputStream.
			Reader reader = new InputStreamReader(new FileInputStream(filePath), "UTF-8");
			try {
				properties.load(reader);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			// Any read failure, including a missing file, becomes an unchecked
			// IllegalStateException, and nothing is registered.
			throw new IllegalStateException("Read resource file '" + filePath + "' error.", e);
		}
		synchronized (RESOURCES) {
			if (!RESOURCES.containsKey(category)) {
				RESOURCES.put(category, new LinkedHashMap<String, Properties>());
			}
			// The absolute path makes "a/x.properties" and its full form the same key;
			// re-registering keeps the entry's original position in the LinkedHashMap.
			RESOURCES.get(category).put(new File(filePath).getAbsolutePath(), properties);
		}
	}

	/**
	 * 注销资源文件
	 */
	public static void unRegisterResource(String category, String filePath) {
		synchronized (RESOURCES) {
			Map<String, Properties> resources = RESOURCES.get(category);
			if (resources != null) {
				resources.remove(new File(filePath).getAbsolutePath());
			}
		}
	}

	/**
	 * 在已注册的资源包中查找消息
	 * @param category 资源类别
	 * @param bundleName 资源包名（资源文件名中语言、国家与扩展名之前的部分）
	 * @param localeSuffix 语言与国家后缀，如"_zh_CN"、"_zh"，无后缀为""
	 * @return 消息，没有时为null
	 */
	public static String getMessage(String category, String bundleName, String localeSuffix, String key) {
		// Example: bundle "message" with suffix "_zh" looks for files named
		// "message_zh.properties".
		String fileName = bundleName + localeSuffix + ".properties";
		synchronized (RESOURCES) {
			Map<String, Properties> resources = RESOURCES.get(category);
			if (resources == null) {
				return null;
			}
			for (Map.Entry<String, Properties> entry : resources.entrySet()) {
				// containsKey is checked first, so a file lacking the key lets later files answer
				// instead of ending the search.
				if (new File(entry.getKey()).getName().equals(fileName) && entry.getValue().containsKey(key)) {
					return entry.getValue().getProperty(key);
				}
			}
		}
		return null;
	}
}
