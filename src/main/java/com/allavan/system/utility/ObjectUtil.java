/*
 * Converts objects to and from byte arrays with Java serialization, wrapping every IOException or
 * ClassNotFoundException in EOSRuntimeException. Deserialization goes through a private
 * ObjectInputStream subclass that first looks classes up in a caller-given class loader and
 * otherwise uses the stream's default resolution.
 */
package com.allavan.system.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import com.allavan.system.exception.EOSRuntimeException;

/**
 * 对象与字节数组之间的Java序列化转换
 */
public class ObjectUtil {

	/**
	 * 把对象序列化为字节数组
	 */
	public static byte[] object2Bytes(Object obj) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj);
		} catch (IOException e) {
			throw new EOSRuntimeException(e);
		}
		// toByteArray runs only after the try block has closed the object stream, which flushes
		// its buffered data; read earlier, the array could be incomplete.
		return bytes.toByteArray();
	}

	/**
	 * 用指定的类加载器把字节数组反序列化为对象，loader为null时用默认的类解析
	 */
	public static Object bytes2Object(byte[] bytes, final ClassLoader loader) {
		try (ObjectInputStream in = new LoaderObjectInputStream(new ByteArrayInputStream(bytes), loader)) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new EOSRuntimeException(e);
		}
	}

	private static class LoaderObjectInputStream extends ObjectInputStream {

		private final ClassLoader loader;

		LoaderObjectInputStream(InputStream in, ClassLoader loader) throws IOException {
			super(in);
			this.loader = loader;
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			if (loader != null) {
				try {
					// initialize is false, so resolving a class from the stream does not run its
					// static initializers.
					return Class.forName(desc.getName(), false, loader);
				} catch (ClassNotFoundException e) {
					// 基本类型等交给默认的解析
				}
			}
			return super.resolveClass(desc);
		}
	}
}
