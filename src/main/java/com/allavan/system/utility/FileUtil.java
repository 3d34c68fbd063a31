/*
 * Thin wrappers over Commons IO and Ant for writing, deleting, copying and pattern-listing files,
 * each passing IOException up to the caller.
 */
package com.allavan.system.utility;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.DirectoryScanner;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 按指定编码把内容写入文件，上级目录不存在时创建
	 */
	public static void writeFile(String content, String path, String encoding) throws IOException {
		FileUtils.writeStringToFile(new File(path), content, encoding);
	}

	/**
	 * 删除文件或目录（含其内容），不存在时不做任何事
	 */
	public static void deleteFile(File file) throws IOException {
		// A directory is deleted along with its contents. A missing path matches neither branch
		// and is left alone, while a file that exists but cannot be removed raises IOException.
		if (file.isDirectory()) {
			FileUtils.deleteDirectory(file);
		} else if (file.exists() && !file.delete()) {
			throw new IOException("Fails to delete " + file);
		}
	}

	/**
	 * 复制目录，filter为null时复制全部
	 */
	public static void copyDirectory(File srcDir, File destDir, FileFilter filter) throws IOException {
		FileUtils.copyDirectory(srcDir, destDir, filter);
	}

	/**
	 * 复制文件，目标的上级目录不存在时创建
	 */
	public static void copyFile(File srcFile, File destFile) throws IOException {
		FileUtils.copyFile(srcFile, destFile);
	}

	/**
	 * 按Ant风格的包含、排除模式列出目录下的文件
	 * @return 相对该目录的路径
	 */
	public static String[] listFiles(String dir, String[] includes, String[] excludes) {
		DirectoryScanner scanner = new DirectoryScanner();
		scanner.setBasedir(new File(dir));
		scanner.setIncludes(includes);
		scanner.setExcludes(excludes);
		scanner.scan();
		return scanner.getIncludedFiles();
	}
}
