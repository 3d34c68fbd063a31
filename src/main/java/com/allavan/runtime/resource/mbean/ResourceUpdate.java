/*
 * Forces a resource-cache refresh either for the whole application or for named contributions,
 * delegating both to ResourceUpdateManager.
 */
package com.allavan.runtime.resource.mbean;

import com.peldelia.runtime.resource.impl.ResourceUpdateManager;

/**
 * 功能说明：强制更新资源文件的缓存,与应用服务器的自动监听机制互斥。只用在自动监听机制失效的情况下。.
 */
public class ResourceUpdate implements ResourceUpdateMBean{

	/**
	 * 强制刷新应用的所有资源文件的缓存。
	 */
	public void refreshApplication() {
		ResourceUpdateManager.refreshApplication();
	}

	/**
	 * 强制刷新指定共享单元的所有资源文件的缓存。
	 */
	public void refreshContribution(String[] contrName) {
		// The manager receives a copy, never the caller's array; a null argument throws
		// NullPointerException here.
		String[] contributionNames = new String[contrName.length];
		System.arraycopy(contrName, 0, contributionNames, 0, contrName.length);
		ResourceUpdateManager.refreshContribution(contributionNames);
	}

}
