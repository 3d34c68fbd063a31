/*
 * Loads and unloads contributions and individual resources on request. Each entry point first
 * brings the resource cache up to date, by scanning, registering or removing, and then passes one
 * batch of added and removed contributions and added, updated and removed resources, grouped by
 * contribution path, to ResourceNotify. Contribution paths are normalized to the cache's key form
 * before use.
 */
package com.peldelia.runtime.resource.impl;

import com.peldelia.ext.runtime.resource.ResourceHelper;
import com.peldelia.runtime.resource.impl.monitor.ContributionDirScanImpl;
import com.peldelia.runtime.resource.impl.monitor.IContributionDirScan;
import com.peldelia.runtime.resource.impl.monitor.IResourceCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 手工加载、卸载Contribution和资源：扫描给定路径，更新资源缓存，再通知ResourceNotify。
 */
public class ResourceLoadManager {

	/**
	 * 加载（或重新加载）一个Contribution
	 * @param contributionFullPath Contribution的绝对路径
	 */
	public static void loadContribution(String contributionFullPath) {
		// Normalizing gives the same key form the cache and ContributionHelper use, so "a//b/" and
		// "a/b" refer to one contribution.
		String key = ContributionHelper.getContributionKey(contributionFullPath);
		IContributionDirScan scan = new ContributionDirScanImpl(new File(key), true);
		scan.scan();
		List<String> addedContribution = null;
		// A contribution is registered and reported as added only the first time; reloading a
		// known one reports only the scan's resource changes.
		if (!IResourceCache.INSTANCE.getContributions().containsKey(key)) {
			IResourceCache.INSTANCE.registerContribution(key, new File(key).lastModified());
			addedContribution = new ArrayList<String>();
			addedContribution.add(key);
		}
		// Each resource list becomes a one-entry map, or an empty map when the scan found nothing
		// of that kind.
		ResourceNotify.notifyResource(addedContribution, null, toMap(key, scan.getAddedResource()),
				toMap(key, scan.getUpdatedResource()), toMap(key, scan.getRemovedResource()));
	}

	/**
	 * 卸载一个Contribution，它的全部资源作为删除的资源通知
	 * @param contributionPath Contribution的路径
	 */
	public static void unloadContribution(String contributionPath) {
		String key = ContributionHelper.getContributionKey(contributionPath);
		// Takes a snapshot of the paths before the cache entries are removed, so they can still be
		// reported as removed resources.
		List<String> resources = new ArrayList<String>(IResourceCache.INSTANCE.getContributionResources(key).keySet());
		IResourceCache.INSTANCE.removeContribution(key);
		IResourceCache.INSTANCE.removeContributionResource(key);
		List<String> removedContribution = new ArrayList<String>();
		removedContribution.add(key);
		ResourceNotify.notifyResource(null, removedContribution, null, null, toMap(key, resources));
	}

	/**
	 * 加载资源文件，任一列表可为null
	 */
	public static void loadResources(List<String> addedResource, List<String> updatedResource, List<String> removedResource) {
		// Added and updated paths are both registered in the cache with their current modification
		// time.
		Map<String, List<String>> added = group(addedResource, false);
		Map<String, List<String>> updated = group(updatedResource, false);
		// Removed paths are taken out of the cache before being reported.
		Map<String, List<String>> removed = group(removedResource, true);
		ResourceNotify.notifyResource(null, null, added, updated, removed);
	}

	/**
	 * 按所属Contribution路径分组，并使资源缓存与之一致
	 */
	private static Map<String, List<String>> group(List<String> paths, boolean remove) {
		Map<String, List<String>> result = new ConcurrentHashMap<String, List<String>>();
		if (paths == null) {
			return result;
		}
		for (String path : paths) {
			File file = new File(path);
			String contributionPath = ResourceHelper.getContributionDirPath(file);
			// A path outside every contribution is neither cached nor reported.
			if (contributionPath == null) {
				continue;
			}
			if (remove) {
				IResourceCache.INSTANCE.removeContributionResource(contributionPath, file.getPath());
			} else {
				IResourceCache.INSTANCE.registerContributionResource(contributionPath, file.getPath(), file.lastModified());
			}
			List<String> list = result.get(contributionPath);
			if (list == null) {
				list = new ArrayList<String>();
				result.put(contributionPath, list);
			}
			// The grouped path is the File-normalized form, matching the keys of the cache.
			list.add(file.getPath());
		}
		return result;
	}

	private static Map<String, List<String>> toMap(String key, List<String> resources) {
		Map<String, List<String>> result = new ConcurrentHashMap<String, List<String>>();
		// The list must not be null; an empty list gives an empty map rather than an entry with no
		// paths.
		if (resources.size() > 0) {
			result.put(key, resources);
		}
		return result;
	}
}
