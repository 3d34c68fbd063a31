/*
 * Defines built-in SDO types. Each listed schema resource is found next to this class and passed
 * to the global XSD helper.
 */
package com.peldelia.ext.das.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import com.allavan.das.entity.DASEntityRuntimeException;

import commonj.sdo.helper.XSDHelper;

/**
 * 定义DAS内置的SDO类型（命名空间com.peldelia.das.datatype）。
 */
public class DASXSDLoader {

	private static final String[] XSDS = { "datatype.xsd" };

	private DASXSDLoader() {
	}

	/**
	 * 装载内置的XSD；已定义的命名空间不再重复定义。
	 */
	public static void loadXSDs() {
		for (String xsd : XSDS) {
			URL url = DASXSDLoader.class.getResource(xsd);
			// Try-with-resources closes the stream even when define throws.
			try (InputStream in = url.openStream()) {
				XSDHelper.INSTANCE.define(in, url.toString());
			} catch (IOException e) {
				// A read failure becomes an unchecked DAS error whose only parameter is the
				// resource URL.
				throw new DASEntityRuntimeException("14101001", new Object[] { url });
			}
		}
	}
}
