/*
 * Caches file bytes in memory, grouped first by an integer kind and then by absolute path. Every
 * access is synchronized on the class. putFile reads the file eagerly and overwrites earlier
 * bytes, and removeFile drops one entry. getFiles hands out a sorted copy of one kind's map, so
 * callers can iterate it without holding the lock.
 */
package com.peldelia.ext.das.common.fileloader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import com.allavan.das.entity.DASEntityRuntimeException;

/**
 * 按种类缓存DAS的源文件内容（实体映射文件、命名SQL文件），以文件的绝对路径为键。
 */
public class DASFileCacher {

	/**
	 * 实体映射文件
	 */
	public static final int ENTITY_MAPPING = 1;

	/**
	 * 命名SQL文件
	 */
	public static final int NAMED_SQL = 2;

	/**
	 * Inner maps are created on first use for each kind. Any int is accepted as a kind, not only
	 * the two constants.
	 */
	private static final Map<Integer, Map<String, byte[]>> FILES = new TreeMap<Integer, Map<String, byte[]>>();

	private DASFileCacher() {
	}

	/**
	 * 读入文件内容并缓存，替换同一文件先前的内容
	 */
	public static synchronized void putFile(File file, int kind) {
		byte[] content;
		try {
			// The whole file is read before the cache is touched, so a read failure leaves the
			// cached content unchanged.
			content = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new DASEntityRuntimeException("14101002", new Object[] { file.getAbsolutePath() });
		}
		Map<String, byte[]> files = FILES.get(kind);
		if (files == null) {
			files = new TreeMap<String, byte[]>();
			FILES.put(kind, files);
		}
		files.put(file.getAbsolutePath(), content);
	}

	public static synchronized void removeFile(File file, int kind) {
		Map<String, byte[]> files = FILES.get(kind);
		if (files != null) {
			files.remove(file.getAbsolutePath());
		}
	}

	/**
	 * @return 某种文件的路径及内容，按路径排序
	 */
	public static synchronized Map<String, byte[]> getFiles(int kind) {
		Map<String, byte[]> files = FILES.get(kind);
		// The copy is shallow: its byte arrays are the same arrays the cache holds.
		return files == null ? new TreeMap<String, byte[]>() : new TreeMap<String, byte[]>(files);
	}
}
