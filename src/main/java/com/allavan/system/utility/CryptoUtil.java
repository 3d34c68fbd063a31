/*
 * Encrypts and decrypts configuration passwords with Triple DES under one built-in key. Plaintext
 * is taken as UTF-8 bytes, and the ciphertext is carried as Base64 text.
 */
package com.allavan.system.utility;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 配置中口令的3DES加解密，密文为Base64文本
 */
public class CryptoUtil {

	private static final String ALGORITHM = "DESede";

	/**
	 * The key is 24 ASCII bytes, the length DESede takes; the bare algorithm name leaves mode and
	 * padding to the provider's defaults.
	 */
	private static final byte[] KEY = "config-password-3des-key".getBytes(StandardCharsets.US_ASCII);

	public static String encrypt(String text) {
		try {
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException("Fails to encrypt", e);
		}
	}

	public static String decrypt(String text) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Input that is not valid Base64, or was not produced by encrypt, surfaces as
			// IllegalArgumentException.
			throw new IllegalArgumentException("Fails to decrypt", e);
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, new SecretKeySpec(KEY, ALGORITHM));
		return cipher;
	}
}
