/*
 * Wraps deployment file work so that every checked IOException becomes an UncheckedIOException and
 * callers need no throws clause. The file work covers directory creation, zip extraction and
 * packing through EOSZipper, copying, recursive deletion, sorted listing and directory-part
 * extraction. Copying joins each relative path from FileUtil.listFiles to both the source and the
 * destination root.
 */
package com.peldelia.ext.system.helper;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

import com.allavan.system.utility.FileUtil;
import com.peldelia.ext.system.helper.zip.EOSZipper;

/**
 * 部署用的文件操作，失败时抛出UncheckedIOException
 */
public class FileHelper {

	public static void mkdir(String dir) {
		new File(dir).mkdirs();
	}

	public static void extractFromZipToDir(String zipFile, String dir) {
		try {
			// Extraction runs with overwrite set, so files already in dir are replaced by the
			// archive's copies.
			EOSZipper.unZip(zipFile, dir, true);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * 把目录dir压缩为zipFile
	 */
	public static void zip(String zipFile, String dir) {
		try {
			// Append is false, so an existing zipFile is rewritten with only the directory's
			// contents.
			EOSZipper.zip(dir, zipFile, false);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * 把src目录下的所有文件复制到dest目录
	 * @param overwrite 为false时保留dest中已有的同名文件
	 */
	public static void copyAllFilesToDir(String src, String dest, boolean overwrite) {
		copyFilesToDir(src, dest, overwrite, true, false, null, null);
	}

	/**
	 * 按Ant风格的模式（逗号分隔）复制src目录下的文件到dest目录
	 * @param overwrite 为false时保留dest中已有的同名文件
	 * @param recursive 为false时只复制src下一层的文件
	 * @param move 为true时复制后删除源文件
	 * @param includes 包含模式，null为全部
	 * @param excludes 排除模式，null为不排除
	 */
	public static void copyFilesToDir(String src, String dest, boolean overwrite, boolean recursive, boolean move,
			String includes, String excludes) {
		String[] files = FileUtil.listFiles(src, includes == null ? null : includes.split(","),
				excludes == null ? null : excludes.split(","));
		for (String path : files) {
			// A path holding either separator lies in a subdirectory, so it is skipped when only
			// the top level is wanted.
			if (!recursive && (path.indexOf('/') >= 0 || path.indexOf(File.separatorChar) >= 0)) {
				continue;
			}
			File from = new File(src, path);
			File to = new File(dest, path);
			if (overwrite || !to.exists()) {
				copyFile(from, to);
			}
			// Deletion does not depend on whether the copy ran, so with overwrite false and an
			// existing target the source is still removed.
			if (move) {
				from.delete();
			}
		}
	}

	public static void copyFile(File from, File to) {
		try {
			FileUtils.copyFile(from, to);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void copyFileToDir(String file, String dir) {
		try {
			FileUtils.copyFileToDirectory(new File(file), new File(dir));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * 删除目录及其内容
	 */
	public static void rmdirCascade(String dir) {
		rmdirCascade(new File(dir));
	}

	public static void rmdirCascade(File dir) {
		try {
			FileUtil.deleteFile(dir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * 递归列出目录下被filter接受的文件，filter为null时列出全部；每层按文件名的顺序
	 */
	public static List<File> listFiles(File dir, FileFilter filter) {
		List<File> ret = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files != null) {
			// Sorting gives a stable name order; a subdirectory's files are inserted at that
			// directory's sorted position, depth first.
			Arrays.sort(files);
			for (File file : files) {
				// The filter is consulted only for files; every directory is descended regardless
				// of it.
				if (file.isDirectory()) {
					ret.addAll(listFiles(file, filter));
				} else if (filter == null || filter.accept(file)) {
					ret.add(file);
				}
			}
		}
		return ret;
	}

	/**
	 * @return 文件路径的目录部分，如/a/b/C.class为/a/b；没有目录部分时为空串
	 */
	public static String getDirPath(String path) {
		int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		// Example: "/a/b/C.class" gives "/a/b", "a\\b.txt" gives "a", "/a/b/" gives "/a/b", and
		// "C.class" gives the empty string.
		return pos < 0 ? "" : path.substring(0, pos);
	}
}
