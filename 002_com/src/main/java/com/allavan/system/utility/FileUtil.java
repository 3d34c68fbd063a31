package com.allavan.system.utility;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 按指定编码把内容写入文件，上级目录不存在时创建
	 */
	public static void writeFile(String content, String path, String encoding) throws IOException {
		FileUtils.writeStringToFile(new File(path), content, encoding);
	}
}
