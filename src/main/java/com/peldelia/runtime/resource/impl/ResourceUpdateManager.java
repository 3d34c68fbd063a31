/*
 * Forces a reload by reporting every cached resource whose file still exists as updated, grouped
 * by contribution key, in a single ResourceNotify call with the other arguments null.
 */
package com.peldelia.runtime.resource.impl;

import com.peldelia.ext.runtime.resource.ModelURICacher;
import com.peldelia.ext.runtime.resource.ResourceHelper;
import com.peldelia.runtime.resource.impl.monitor.IResourceCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 强制刷新资源：把已加载的资源作为更新的资源重新交给各模型加载器。
 */
public class ResourceUpdateManager {

	/**
	 * 刷新应用的所有Contribution
	 */
	public static void refreshApplication() {
		// Only the full refresh clears the model URI cache; refreshContribution leaves it as it
		// is.
		ModelURICacher.forceClear();
		// Copies the keys so the cache can change while the refresh runs.
		refresh(new ArrayList<String>(IResourceCache.INSTANCE.getContributions().keySet()));
	}

	/**
	 * 刷新指定名称的Contribution
	 * @param contributionNames Contribution目录名称
	 */
	public static void refreshContribution(String[] contributionNames) {
		List<String> keys = new ArrayList<String>();
		for (String name : contributionNames) {
			// A name becomes a full path and then the normalized key used by the cache.
			keys.add(ContributionHelper.getContributionKey(ResourceHelper.getFullPath(name)));
		}
		refresh(keys);
	}

	private static void refresh(List<String> contributionKeys) {
		Map<String, List<String>> updated = new ConcurrentHashMap<String, List<String>>();
		for (String key : contributionKeys) {
			List<String> resources = new ArrayList<String>();
			for (String path : IResourceCache.INSTANCE.getContributionResources(key).keySet()) {
				// A file deleted since it was cached is skipped and is not reported as removed.
				if (new File(path).exists()) {
					resources.add(path);
				}
			}
			// Contributions with no existing files are left out of the update map.
			if (resources.size() > 0) {
				updated.put(key, resources);
			}
		}
		ResourceNotify.notifyResource(null, null, null, updated, null);
	}
}
