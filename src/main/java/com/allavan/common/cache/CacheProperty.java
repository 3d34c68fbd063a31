/*
 * Cache settings; at present only the cache's name.
 */
package com.allavan.common.cache;

/**
 * 缓存的配置。
 */
public class CacheProperty {

	private String cacheName;

	public String getCacheName() {
		return cacheName;
	}

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}
}
