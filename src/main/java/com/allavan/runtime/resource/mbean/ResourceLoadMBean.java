package com.allavan.runtime.resource.mbean;

import com.allavan.runtime.resource.ContributionMetaData;

import java.util.List;

/**
 * 功能说明：重新加载资源,，与应用服务器的自动监听机制互斥。只用在自动监听机制失效的情况下。.
 */
public interface ResourceLoadMBean {
	
	/**
	 * 重新加载单元资源
	 */
	public void loadContribution(String contrName);
	
	/**
	 * 卸载单元资源
	 */
	public void unloadContribution(String contrName);
	
	/**
	 * 重新加载资源文件
	 */
	public void loadResources(List<String> addedResource,List<String> updatedResource,List<String> removedResource);
	
	/**
	 * 暴露给mbean调用
	 */
	public ContributionMetaData[] getLoadedContributionList();
}
