/*
 * Parses the "version" class-path resource into ProductInfo once and shares the result;
 * getEmbedded reads its "embedded" value.
 */
package com.peldelia.ext.system.version;

import java.io.InputStream;

import com.allavan.system.ProductInfo;

/**
 * 产品版本信息：读取类路径上的version资源（格式同服务器主目录下的version文件）
 */
public class VersionUtil {

	private static final String RESOURCE = "version";

	private static VersionUtil instance;

	private final ProductInfo info;

	private VersionUtil(ProductInfo info) {
		this.info = info;
	}

	public static synchronized VersionUtil getInstance() throws Exception {
		if (instance == null) {
			// The resource is looked up through this class's own class loader.
			InputStream in = VersionUtil.class.getClassLoader().getResourceAsStream(RESOURCE);
			if (in == null) {
				throw new IllegalStateException("No " + RESOURCE + " resource on the class path");
			}
			try {
				// If parsing throws, instance stays null, and the next call tries again.
				instance = new VersionUtil(ProductInfo.parse(in));
			} finally {
				in.close();
			}
		}
		return instance;
	}

	public String getEmbedded() {
		return info.getValue("embedded");
	}
}
