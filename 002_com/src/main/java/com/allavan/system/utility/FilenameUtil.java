package com.allavan.system.utility;

import java.io.File;

/**
 * 文件名工具类
 */
public class FilenameUtil {

	/**
	 * @return path相对root的路径，以分隔符开头，如/a/B.class；path不在root下时为path本身
	 */
	public static String getRelativePath(String root, String path) {
		return getRelativePath(new File(root), new File(path));
	}

	public static String getRelativePath(File root, File path) {
		String rootPath = root.getAbsolutePath();
		String filePath = path.getAbsolutePath();
		if (filePath.startsWith(rootPath + File.separator)) {
			return filePath.substring(rootPath.length());
		}
		return filePath.equals(rootPath) ? "" : path.getPath();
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
