/*
 * Rejects directories even when their name ends in .class, through the isFile check.
 */
package com.peldelia.system.impl.helper;

import java.io.File;
import java.io.FileFilter;

/**
 * 只接受.class文件
 */
public class ClassFilter implements FileFilter {

	public boolean accept(File file) {
		return file.isFile() && file.getName().endsWith(".class");
	}
}
