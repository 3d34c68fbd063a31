/*
 * Marks CryptoUtil ciphertext with a fixed prefix, so that decrypt can recognize its own output
 * and return null for anything else.
 */
package com.peldelia.ext.system.helper;

import com.allavan.system.utility.CryptoUtil;

/**
 * 口令的简单加解密：密文为前缀加CryptoUtil的密文
 */
public class SimpleCryptoHelper {

	private static final String CIPHER_PREFIX = "{3DES}";

	public static String getCipherPrefix() {
		return CIPHER_PREFIX;
	}

	public static String encrypt(String text) {
		return CIPHER_PREFIX + CryptoUtil.encrypt(text);
	}

	/**
	 * @return 明文；不是本类的密文或解密失败时为null
	 */
	public static String decrypt(String text) {
		if (text == null || !text.startsWith(CIPHER_PREFIX)) {
			return null;
		}
		try {
			return CryptoUtil.decrypt(text.substring(CIPHER_PREFIX.length()));
		} catch (RuntimeException e) {
			// Any runtime failure inside CryptoUtil, such as damaged text after the prefix, is
			// reported as null rather than thrown.
			return null;
		}
	}
}
