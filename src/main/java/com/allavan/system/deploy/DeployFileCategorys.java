/*
 * Sorts deployment files into class, lib, web, config or other categories by their lower-cased
 * extension, handing callers only the IDeployFileCategory interface so the private enum constants
 * stay hidden.
 */
package com.allavan.system.deploy;

import java.io.File;

/**
 * 部署文件的分类，按文件的扩展名区分
 */
public class DeployFileCategorys {

	/**
	 * 部署文件的一个分类
	 */
	public interface IDeployFileCategory {
		String getName();
	}

	private enum Category implements IDeployFileCategory {
		CLASS("class"), LIB("lib"), WEB("web"), CONFIG("config"), OTHER("other");

		private final String name;

		Category(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public static IDeployFileCategory getCategory(File file) {
		String name = file.getName().toLowerCase();
		// The extension is everything after the last dot, or empty when there is none; "A.JAR"
		// gives "jar" (LIB), while "README" and "a." both give "" and fall through to OTHER.
		String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
		if (ext.equals("class")) {
			return Category.CLASS;
		}
		if (ext.equals("jar") || ext.equals("zip")) {
			return Category.LIB;
		}
		if (ext.equals("jsp") || ext.equals("html") || ext.equals("htm") || ext.equals("js") || ext.equals("css")
				|| ext.equals("gif") || ext.equals("png") || ext.equals("jpg")) {
			return Category.WEB;
		}
		if (ext.equals("xml") || ext.equals("properties") || ext.equals("eosinf") || ext.equals("mf")) {
			return Category.CONFIG;
		}
		return Category.OTHER;
	}
}
