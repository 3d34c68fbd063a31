package com.allavan.system.utility;

import java.io.File;

/**
 * 文件名工具类
 */
public class FilenameUtil {

	/**
	 * @return path相对root的路径；path不在root下时为path本身
	 */
	public static String getRelativePath(String root, String path) {
		String rootPath = new File(root).getAbsolutePath();
		String filePath = new File(path).getAbsolutePath();
		if (filePath.startsWith(rootPath + File.separator)) {
			return filePath.substring(rootPath.length() + 1);
		}
		return filePath.equals(rootPath) ? "" : path;
	}

	/**
	 * @return 类所在的类路径根目录，以/结尾
	 */
	public static String getAbsoluteClassPath(Class<?> clazz) {
		try {
			String path = new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
			return path.endsWith(File.separator) ? path : path + File.separator;
		} catch (Exception e) {
			throw new IllegalStateException("No class path root for " + clazz.getName(), e);
		}
	}
}
