/*
 * Converts objects to and from Java serialization bytes through ObjectUtil, and writes those bytes
 * to a file through commons-io.
 */
package com.peldelia.ext.system.helper;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import com.allavan.system.utility.ObjectUtil;

/**
 * 对象的Java序列化与反序列化
 */
public class ObjectHelper {

	public static byte[] writeObjectToBytes(Object obj) {
		return ObjectUtil.object2Bytes(obj);
	}

	public static Object readObjectFromBytes(byte[] buf) {
		return ObjectUtil.bytes2Object(buf, null);
	}

	/**
	 * 序列化到文件，上级目录不存在时创建
	 */
	public static void writeObjectToFile(Object obj, String path) throws IOException {
		// The whole object is serialized into memory before anything is written to the file.
		FileUtils.writeByteArrayToFile(new File(path), writeObjectToBytes(obj));
	}
}
