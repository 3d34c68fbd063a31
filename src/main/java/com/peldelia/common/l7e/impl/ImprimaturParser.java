/*
 * Lazily reads the licence file once, caches the edition-keyed records in a singleton, and serves
 * them until clearAllImprimatur drops the cache.
 */
package com.peldelia.common.l7e.impl;

import com.peldelia.ext.common.l7e.Imprimatur;
import com.peldelia.ext.common.l7e.ImprimaturContext;
import com.peldelia.ext.common.l7e.exception.EOSImprimaturRuntimeException;

import java.io.File;
import java.util.Map;

/**
 * 许可记录的缓存：首次取用时读取ImprimaturContext给出的许可文件
 */
public class ImprimaturParser {

	private static ImprimaturParser instance = new ImprimaturParser();

	private Map<String, Imprimatur> imprimaturs = null;

	public static ImprimaturParser getInstance() {
		return instance;
	}

	/**
	 * @return 以edition为键的许可记录；许可文件不存在或不能读取时抛出EOSImprimaturRuntimeException
	 */
	public synchronized Map<String, Imprimatur> getAllImprimatur() {
		if (imprimaturs == null) {
			String path = ImprimaturContext.getInstance().getImprimaturFilePath();
			if (path == null || !new File(path).isFile()) {
				throw new EOSImprimaturRuntimeException("License file not found: " + path);
			}
			try {
				// If parsing throws, the field stays null, so the next call reads the file again.
				imprimaturs = ImprimaturParserUtil.parseImprimaturFile(path);
			} catch (Exception e) {
				throw new EOSImprimaturRuntimeException("Invalid license file " + path + ": " + e.getMessage());
			}
			if (imprimaturs.isEmpty()) {
				// The empty result is not cached, so every call on such a file repeats the read
				// and the error.
				imprimaturs = null;
				throw new EOSImprimaturRuntimeException("Invalid license file " + path + ": no license");
			}
		}
		return imprimaturs;
	}

	/**
	 * @return 许可记录，第一个为当前使用的许可
	 */
	public Imprimatur[] getImprimaturs() {
		// The order comes from the LinkedHashMap built by ImprimaturParserUtil, which follows the
		// file.
		return getAllImprimatur().values().toArray(new Imprimatur[0]);
	}

	public synchronized void clearAllImprimatur() {
		imprimaturs = null;
	}
}
