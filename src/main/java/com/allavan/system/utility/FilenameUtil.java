/*
 * Path-string helpers: an absolute-path test that also accepts Unix and drive-letter forms on any
 * platform, separator normalization, relative path extraction, and the code location of a class.
 */
package com.allavan.system.utility;

import java.io.File;
import java.util.List;

import com.peldelia.ext.system.helper.FileHelper;

/**
 * 文件名工具类
 */
public class FilenameUtil {

	/**
	 * 是否为绝对路径，如"/a/b"、"C:\a"
	 */
	public static boolean isAbsolutePath(String fileName) {
		// The drive-letter test makes "C:\a" absolute even on Unix, where File.isAbsolute alone
		// would say no.
		return new File(fileName).isAbsolute() || fileName.startsWith("/") || fileName.startsWith("\\")
				|| (fileName.length() > 1 && fileName.charAt(1) == ':');
	}

	/**
	 * 递归收集目录下所有文件的路径
	 * @param dir 目录
	 * @param fileNames 收集结果
	 */
	public static void getAllFileNames(File dir, List<String> fileNames) {
		for (File file : FileHelper.listFiles(dir, null)) {
			fileNames.add(file.getAbsolutePath());
		}
	}

	/**
	 * 将路径中的'\'替换为'/'
	 */
	public static String normalizeInUnixStyle(String path) {
		return path == null ? null : path.replace('\\', '/');
	}

	/**
	 * 取path相对basePath的路径，结果可能以'/'开头；path不在basePath之下时返回null
	 */
	public static String getRelativePath(String basePath, String path) {
		String base = normalizeInUnixStyle(basePath);
		String target = normalizeInUnixStyle(path);
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		// Requiring the "/" after base keeps "/a/bc" from counting as under "/a/b". For example,
		// base "/a/b/" with "/a/b/c/D.class" gives "/c/D.class", and equal paths give "". Both
		// arguments must be non-null.
		if (!target.equals(base) && !target.startsWith(base + "/")) {
			return null;
		}
		return target.substring(base.length());
	}

	/**
	 * @return path相对root的路径，以'/'开头，如/a/B.class；path不在root之下时返回null
	 */
	public static String getRelativePath(File root, File path) {
		return getRelativePath(root.getAbsolutePath(), path.getAbsolutePath());
	}

	/**
	 * @return 类所在的类路径根目录，以/结尾
	 */
	public static String getAbsoluteClassPath(Class<?> clazz) {
		try {
			// For a classes directory, the result is that directory plus a separator. Any failure,
			// including a class with no code source, becomes an IllegalStateException.
			String path = new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
			return path.endsWith(File.separator) ? path : path + File.separator;
		} catch (Exception e) {
			throw new IllegalStateException("No class path root for " + clazz.getName(), e);
		}
	}
}
