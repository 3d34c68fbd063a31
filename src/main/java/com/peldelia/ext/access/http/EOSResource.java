/*
 * Reads a web resource from a file path; each getBytes call rereads the whole file, and a missing
 * file throws IOException.
 */
package com.peldelia.ext.access.http;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 文件系统上的Web资源
 */
public class EOSResource implements IResource {

	private final String path;

	/**
	 * @param path 资源文件的绝对路径
	 */
	public EOSResource(String path) {
		this.path = path;
	}

	public byte[] getBytes() throws IOException {
		return Files.readAllBytes(Paths.get(path));
	}
}
