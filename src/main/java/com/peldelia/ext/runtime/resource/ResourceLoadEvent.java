/*
 * Carries one batch of changes: contributions added or removed, given as absolute paths, and
 * resources added, updated or removed, grouped by the path of their contribution. It is handed to
 * IResourceLoadListener.load. Its five collections match the parameters of
 * ModelURICacher.removeContributionMetas.
 */
package com.peldelia.ext.runtime.resource;

import java.util.List;
import java.util.Map;

/**
 * The setters store the given lists and maps as they are. Any collection may be null, and
 * removeContributionMetas skips a null added or removed map.
 */
public class ResourceLoadEvent {
	// 被添加的内容包，内容包为内容包的路径（绝对路径）
	private List<String> addedContribution;
	// 被删除的内容包， 内容包为内容包的路径（绝对路径）
	private List<String> removedContribution;
	// 被添加的资源，内容包为内容包的路径（绝对路径） Key，资源的绝对路径名为value
	private Map<String, List<String>> addedResource;
	// 被修改的资源，内容包为内容包的路径（绝对路径） Key，资源的绝对路径名为value
	private Map<String, List<String>> updatedResource;
	// 被删除的资源，内容包为内容包的路径（绝对路径） Key，资源的绝对路径名为value
	private Map<String, List<String>> removedResource;

	public List<String> getAddedContribution() {
		return addedContribution;
	}

	public void setAddedContribution(List<String> addedContribution) {
		this.addedContribution = addedContribution;
	}

	public Map<String, List<String>> getAddedResource() {
		return addedResource;
	}

	public void setAddedResource(Map<String, List<String>> addedResource) {
		this.addedResource = addedResource;
	}

	public List<String> getRemovedContribution() {
		return removedContribution;
	}

	public void setRemovedContribution(List<String> removedContribution) {
		this.removedContribution = removedContribution;
	}

	public Map<String, List<String>> getRemovedResource() {
		return removedResource;
	}

	public void setRemovedResource(Map<String, List<String>> removedResource) {
		this.removedResource = removedResource;
	}

	public Map<String, List<String>> getUpdatedResource() {
		return updatedResource;
	}

	public void setUpdatedResource(Map<String, List<String>> updatedResource) {
		this.updatedResource = updatedResource;
	}
}
