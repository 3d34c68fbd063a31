/*
 * Looks up contribution metadata held in ContributionMetaDataRegistry, whose map is keyed by
 * contribution directory path. Lookups by resource or by location turn the path into a
 * contribution directory through ResourceHelper.getContributionDirPath and then read the registry
 * map directly. Lookup by model URI checks each contribution directory for the file on disk and
 * remembers the answer in ModelURICacher. Lookups by name go through getContributionMetaDatas,
 * which rebuilds a name-keyed map on every call. The import and export queries follow the
 * required-contribution names in both directions.
 */
package com.peldelia.ext.runtime.resource;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.runtime.resource.IContributionModel;
import com.allavan.runtime.resource.IContributionResource;
import com.allavan.system.logging.Logger;
import com.peldelia.runtime.resource.impl.registry.ContributionMetaDataRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ContributionMetaDataManager {

	private static Logger logger = TraceLoggerFactory.getLogger(ContributionMetaDataManager.class);

	/**
	 * 获得托管内容所属的contribution
	 * 
	 * @param model
	 * @return 当托管内容指定的resource存在时，该内容才是有效的，才能通过返回的contribution找到内容的所属contribution
	 */
	public static ContributionMetaData getContributionMetaByModel(
			IContributionModel model) {
		// The result depends only on the model's resource, so a model whose resource lies outside
		// every registered contribution directory gets null.
		return getContributionMetaByResource(model.getResource());
	}

	/**
	 * 根据资源相对路径名(modelURI)来获得该资源所有的contributionMeta
	 * 
	 * @param modelURI
	 * @return
	 */
	public static ContributionMetaData[] getContributionMetaByModel(
			String modelURI) {
		// A cached entry, even an empty one, ends the lookup here. An empty cached list yields an
		// empty array, so a URI that was found nowhere is not searched again.
		ContributionMetaData[] cachedMetadatas = ModelURICacher
				.getContributionMetas(modelURI);
		if (cachedMetadatas != null) {
			return cachedMetadatas;
		}
		List<ContributionMetaData> metaDatas = new ArrayList<ContributionMetaData>();
		Map<String, ContributionMetaData> allMetaDatas = ContributionMetaDataRegistry.getInstance().getContributionMetaDatas();

		Set<String> contributionPaths = allMetaDatas.keySet();
		// Each key is a contribution directory, and modelURI is resolved relative to it. For
		// example, key /work/a with "x/y.biz" checks /work/a/x/y.biz. The order of the result
		// follows the registry map's iteration order.
		for (String contributionPath : contributionPaths) {
			if (new File(contributionPath, modelURI).exists()) {
				metaDatas.add(allMetaDatas.get(contributionPath));
			}
		}
		// The list is cached even when it is empty. It stays cached until ModelURICacher drops the
		// entry, which happens when a matching resource is added or removed.
		ModelURICacher.putContributionMetas(modelURI, metaDatas);
		return metaDatas.toArray(new ContributionMetaData[0]);
	}

	/**
	 * 根据资源所在内容包的绝对路径名(contributionLocation)获得该内容包的contribution
	 * 
	 * @param resource
	 * @return
	 */
	public static ContributionMetaData getContributionMetaByResource(
			IContributionResource resource) {
		// Registry keys are contribution directory paths in the same form that
		// getContributionDirPath returns, so a direct map lookup finds the entry.
		String contributionPath = ResourceHelper
				.getContributionDirPath(resource);

		Map<String, ContributionMetaData> allMetaDatas = ContributionMetaDataRegistry.getInstance().getContributionMetaDatas();

		// 根据contributionLocation获得contribution
		return allMetaDatas.get(contributionPath);
	}

	/**
	 * 根据内容包的绝对路径名获得内容包
	 * 
	 * @param location
	 * @return
	 */
	public static ContributionMetaData getContributionMetaByLocation(
			String location) {
		File resource = new File(location);
		// The location may be any path inside a contribution. Under a user working path /work,
		// /work/a/x/y.biz reduces to /work/a before the lookup.
		String contributionDir = ResourceHelper.getContributionDirPath(resource);

		Map<String, ContributionMetaData> allMetaDatas = ContributionMetaDataRegistry.getInstance().getContributionMetaDatas();

		// 根据contributionLocation获得contribution
		return allMetaDatas.get(contributionDir);
	}

	/**
	 * 获得内容包名为contrName的内容包元数据
	 * 
	 * @param contrName
	 * @return
	 */
	public static ContributionMetaData getContributionMeta(String contrName) {
		// This is a linear scan over a map that is rebuilt on each call. Duplicate names are
		// already dropped there, so at most one entry matches. The method returns null when
		// nothing matches.
		Map<String, ContributionMetaData> metaDatas = getContributionMetaDatas();

		Collection<ContributionMetaData> colMetaDatas = metaDatas.values();
		for (ContributionMetaData metaData : colMetaDatas) {
			if (metaData.getName().equals(contrName)) {
				return metaData;
			}
		}

		return null;
	}

	/**
	 * 获得名为contrName所引用（import）的内容包元数据
	 * 
	 * @param contrName
	 * @return
	 */
	public static ContributionMetaData[] getContributionImported(String contrName) {
		List<ContributionMetaData> imported = new ArrayList<ContributionMetaData>();
		// Only direct requirements are returned. Required names that are not registered are
		// skipped, and a name listed twice is added once.
		ContributionMetaData metaData = getContributionMeta(contrName);
		if (metaData == null) {
			return new ContributionMetaData[0];
		}
		String[] requiredContributionNames = metaData.getRequired();
		if (requiredContributionNames != null) {
			for (String requiredContributionName : requiredContributionNames) {
				ContributionMetaData requiredMetaData = getContributionMeta(requiredContributionName);
				if (requiredMetaData != null && !imported.contains(requiredMetaData)) {
					imported.add(requiredMetaData);
				}
			}
		}
		return imported.toArray(new ContributionMetaData[0]);
	}

	/**
	 * 获得引用（require）名为contrName的内容包的内容包元数据（包括间接引用）
	 * 
	 * @param contrName
	 * @return
	 */
	public static ContributionMetaData[] getContributionExportTo(
			String contrName) {

		List<ContributionMetaData> exported = new ArrayList<ContributionMetaData>();
		// The list is filled recursively, so it also holds indirect dependents.
		addContributionExportTo(contrName, exported);
		return exported.toArray(new ContributionMetaData[0]);
	}

	/**
	 * Adds each contribution requiring contrName, then those requiring it, and so on. A
	 * contribution already listed is not visited again, so each appears once and a cycle of
	 * Require-Bundle ends.
	 */
	private static void addContributionExportTo(String contrName,
			List<ContributionMetaData> exported) {
		// The name map is rebuilt at every level of recursion.
		Collection<ContributionMetaData> allMetaDatas = getContributionMetaDatas()
				.values();

		for (ContributionMetaData metaData : allMetaDatas) {
			String[] contributionNames = metaData.getRequired();
			if (contributionNames == null) {
				continue;
			}
			for (String contributionName : contributionNames) {
				if (contributionName.equals(contrName)) {
					// The contains check also guards against cycles. If a requires b and b
					// requires a, asking for a adds b, then recursing on b adds a itself, and the
					// next level stops because b is already listed.
					if (!exported.contains(metaData)) {
						exported.add(metaData);
						addContributionExportTo(metaData.getName(), exported);
					}
				}
			}
		}
	}

	/**
	 * 获得所有被加载的内容包元数据。 在当前工作空间下的内容包中。返回的是没有重复的元数据。
	 * 
	 * @return
	 */
	public static Map<String, ContributionMetaData> getContributionMetaDatas() {

		// A fresh map is built on each call. The first metadata seen for a name, in the registry's
		// value order, wins; later entries with the same name are logged and skipped.
		Map<String, ContributionMetaData> metaDatas = new ConcurrentHashMap<String, ContributionMetaData>();

		Map<String, ContributionMetaData> allMetaDatas = ContributionMetaDataRegistry
				.getInstance().getContributionMetaDatas();
		for (ContributionMetaData metaData : allMetaDatas.values()) {
			if (metaDatas.get(metaData.getName()) != null) {
				// 重名的元数据只输出warning信息并跳过
				logger.warn("There are duplicate meta data named "
						+ metaData.getName() + " on "
						+ metaData.getContributionLocation());
				continue;
			}
			metaDatas.put(metaData.getName(), metaData);
		}

		return metaDatas;
	}

	/**
	 * 获得所有被加载的内容包元数据。
	 * 在当前工作空间下的内容包中。返回的是有重复的元数据。
	 * 
	 * @return
	 */
	public static ContributionMetaData[] getLoadedContributions() {
		// Unlike getContributionMetaDatas, this keeps entries that share a name, because the
		// registry is keyed by path.
		return ContributionMetaDataRegistry
				.getInstance().getContributionMetaDatas().values().toArray(new ContributionMetaData[0]);
	}
}
