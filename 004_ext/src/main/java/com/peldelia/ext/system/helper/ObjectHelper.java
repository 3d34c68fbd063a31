package com.peldelia.ext.system.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * 对象的Java序列化与反序列化
 */
public class ObjectHelper {

	public static byte[] writeObjectToBytes(Object obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		out.close();
		return bytes.toByteArray();
	}

	public static Object readObjectFromBytes(byte[] buf) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buf));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * 序列化到文件，上级目录不存在时创建
	 */
	public static void writeObjectToFile(Object obj, String path) throws IOException {
		FileUtils.writeByteArrayToFile(new File(path), writeObjectToBytes(obj));
	}
}
