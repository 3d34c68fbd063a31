/*
 * Looks up fixed system constants by key from a map filled once at class load; unknown keys return
 * null.
 */
package com.allavan.system;

import com.peldelia.ext.common.l7e.ImprimaturContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统常量查询
 */
public class ConstantsUtil {

	private static final Map<String, String> CONSTANTS = new HashMap<String, String>();

	static {
		// 服务器主目录的系统属性名
		CONSTANTS.put("KN_SERVER_HOME", "EOS_HOME");
		// 服务器主目录下许可文件的文件名
		CONSTANTS.put("KN_LICENSE_FILENAME", ImprimaturContext.LICENSE_FILE_NAME);
	}

	public static String getConstantValue(String key) {
		return CONSTANTS.get(key);
	}
}
