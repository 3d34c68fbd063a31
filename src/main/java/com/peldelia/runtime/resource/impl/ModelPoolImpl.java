/*
 * Stores models per contribution and URI in two parallel maps: entries holds either a loaded model
 * or a not-yet-loaded resource, and resources always holds the resource. Both put forms write both
 * maps, and every remove clears both. A get that meets a resource loads it and swaps the model
 * into entries, while resources keeps the resource. References are proxies that read the pool
 * through getModel on each call.
 */
package com.peldelia.runtime.resource.impl;

import com.peldelia.ext.runtime.resource.ResourceHelper;
import com.peldelia.ext.runtime.resource.model.IModel;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.ext.runtime.resource.pool.IModelPool;
import com.peldelia.runtime.resource.impl.proxy.ModelResourceProxyFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 模型池：按Contribution名称和记录名（模型URI）保存模型。懒加载时保存的是模型资源，
 * 在第一次获取时装载为模型并替换之。
 */
public class ModelPoolImpl implements IModelPool {

	/**
	 * contribution名称 -> (URI -> 模型或模型资源)
	 */
	private Map<String, Map<String, Object>> entries = new ConcurrentHashMap<String, Map<String, Object>>();

	/**
	 * Same keys as entries, but the value is always the resource, even after its model has been
	 * loaded.
	 */
	private Map<String, Map<String, IModelResource>> resources = new ConcurrentHashMap<String, Map<String, IModelResource>>();

	public void put(IModel model) {
		// Stores the loaded model itself, keyed by its own resource.
		put(model.getResource(), model);
	}

	public void put(IModelResource resource) {
		// Stores the resource as the entry, so the model is loaded on the first get.
		put(resource, resource);
	}

	private void put(IModelResource resource, Object entry) {
		String contributionName = ResourceHelper.getContributionDir(resource);
		String uri = resource.getURI();
		// A resource with no contribution directory or no URI is ignored without any error.
		if (contributionName == null || uri == null) {
			return;
		}
		getEntries(entries, contributionName).put(uri, entry);
		getEntries(resources, contributionName).put(uri, resource);
	}

	/**
	 * Returns the inner map for a contribution, creating and registering an empty one first when
	 * it is absent.
	 */
	private static <V> Map<String, V> getEntries(Map<String, Map<String, V>> map, String contributionName) {
		Map<String, V> contribution = map.get(contributionName);
		if (contribution == null) {
			contribution = new ConcurrentHashMap<String, V>();
			map.put(contributionName, contribution);
		}
		return contribution;
	}

	/**
	 * Only entries already loaded as models are returned; resources that were never loaded are
	 * dropped without being loaded. An unknown contribution gives an empty array.
	 */
	public IModel[] remove(String contributionUri) {
		List<IModel> result = new ArrayList<IModel>();
		resources.remove(contributionUri);
		Map<String, Object> contribution = entries.remove(contributionUri);
		if (contribution != null) {
			for (Object entry : contribution.values()) {
				if (entry instanceof IModel) {
					result.add((IModel) entry);
				}
			}
		}
		return result.toArray(new IModel[result.size()]);
	}

	public IModel remove(String contributionUri, String recordName) {
		// Null arguments give null and change nothing.
		if (contributionUri == null || recordName == null) {
			return null;
		}
		Map<String, IModelResource> contributionResources = resources.get(contributionUri);
		if (contributionResources != null) {
			contributionResources.remove(recordName);
		}
		Map<String, Object> contribution = entries.get(contributionUri);
		Object entry = contribution == null ? null : contribution.remove(recordName);
		// Returns the removed entry only when it had been loaded; an unloaded resource gives null.
		return entry instanceof IModel ? (IModel) entry : null;
	}

	public IModel remove(IModelResource resource) {
		return remove(ResourceHelper.getContributionDir(resource), resource.getURI());
	}

	/**
	 * 在所有Contribution中查找记录名
	 */
	public <T> T get(Class<T> type, String recordName) {
		// Tries each contribution in the map's iteration order, which is not defined, and may load
		// resources along the way; a record of the wrong type is skipped and the search goes on.
		for (String contributionName : entries.keySet()) {
			T model = get(type, contributionName, recordName);
			if (model != null) {
				return model;
			}
		}
		return null;
	}

	public <T> T getReference(Class<T> type, String recordName) {
		for (Map.Entry<String, Map<String, Object>> contribution : entries.entrySet()) {
			// Only checks that the key exists; nothing is loaded, and the returned proxy is bound
			// to the first contribution found.
			if (contribution.getValue().containsKey(recordName)) {
				return getReference(type, contribution.getKey(), recordName);
			}
		}
		return null;
	}

	public <T> T getReference(Class<T> type, String contributionName, String recordName) {
		return ModelResourceProxyFactory.createProxy(type, contributionName, recordName);
	}

	public <T> T get(Class<T> type, String contributionName, String recordName) {
		Map<String, Object> contribution = entries.get(contributionName);
		Object entry = contribution == null ? null : contribution.get(recordName);
		// The first access loads the resource and replaces the entry with the model, so later gets
		// return it directly. If loading gives null, the resource stays, null is returned, and the
		// next call tries the load again.
		if (entry instanceof IModelResource) {
			IModel model = ResourceHelper.loadResource((IModelResource) entry);
			if (model == null) {
				return null;
			}
			contribution.put(recordName, model);
			entry = model;
		}
		// A model of another type gives null instead of a ClassCastException.
		return type.isInstance(entry) ? type.cast(entry) : null;
	}

	/**
	 * 代理每次调用时取模型
	 */
	public <T> T getModel(Class<T> type, String contributionName, String modelURI) {
		// Proxies come back here on every call, so they always see the current entry.
		return get(type, contributionName, modelURI);
	}

	public void clear() {
		entries.clear();
		resources.clear();
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, Map<String, IModelResource>> getModelResource() {
		return resources;
	}
}
