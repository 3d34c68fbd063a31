package com.allavan.runtime.resource.mbean;

/**
 * 功能说明：强制更新资源文件的缓存,与应用服务器的自动监听机制互斥。只用在自动监听机制失效的情况下。.
 */
public interface ResourceUpdateMBean {
	
	/**
	 * 强制刷新应用的所有资源文件的缓存。
	 */
	public void refreshApplication() ;
	
	/**
	 * 强制刷新指定共享单元的所有资源文件的缓存。
	 */
	public void refreshContribution(String[] contrName) ;
}
