/*
 * Lets management tools load or unload a contribution, apply lists of added, updated and removed
 * resources, and list loaded contributions. Each operation delegates to a static manager.
 */
package com.allavan.runtime.resource.mbean;

import com.allavan.runtime.resource.ContributionMetaData;
import com.peldelia.ext.runtime.resource.ResourceHelper;
import com.peldelia.runtime.resource.impl.ResourceLoadManager;

import java.util.List;

/**
 * 功能说明：重新加载资源,与应用服务器的自动监听机制互斥。只用在自动监听机制失效的情况下。.
 */
public class ResourceLoad implements ResourceLoadMBean{


	/**
	 * 重新加载单元资源
	 */
	public void loadContribution(String contrName) {
		// The short contribution name is expanded to a full path before loading.
		ResourceLoadManager.loadContribution(ResourceHelper.getFullPath(contrName));
	}

	/**
	 * 重新加载资源文件
	 */
	public void loadResources(List<String> addedResource,
			List<String> updatedResource, List<String> removedResource) {
		// The three lists are passed through unchanged, with no copy or null check made here.
		ResourceLoadManager.loadResources(addedResource, updatedResource, removedResource);
	}

	/**
	 * 暴露给mbean调用
	 */
	public void unloadContribution(String contrName) {
		// Unloading resolves the name to a full path the same way loading does.
		ResourceLoadManager.unloadContribution(ResourceHelper.getFullPath(contrName));
	}
	
	/**
	 * 暴露给mbean调用
	 */
	public ContributionMetaData[] getLoadedContributionList() {
		return com.peldelia.ext.runtime.resource.ContributionMetaDataManager.getLoadedContributions();
	}


}
