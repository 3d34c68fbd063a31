/*
 * Prints bytes as uppercase hexadecimal with two digits per byte, and parses such text back into
 * bytes.
 */
package com.peldelia.infra.xsd.impl.xmlser.datatype;

import com.allavan.infra.xsd.IConverter;

/**
 * Converts xsd:hexBinary as byte[].
 */
public class HexBinaryConverter implements IConverter {
	public String print(Object value) {
		StringBuilder sb = new StringBuilder();
		for (byte b : (byte[]) value) {
			// The high four bits come first, then the low four; masking with 0xF copes with
			// negative bytes, so byte -1 gives "ff", later uppercased to "FF".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString().toUpperCase();
	}

	public Object parse(String text) {
		String s = text.trim();
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each pair of characters is one byte, so "0AFF" parses to {10, -1}.
			bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
