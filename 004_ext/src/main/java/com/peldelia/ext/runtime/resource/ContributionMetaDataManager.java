package com.peldelia.ext.runtime.resource;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.runtime.resource.model.IModel;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.runtime.resource.impl.registry.ContributionMetaDataRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 负责管理运行时ContributionMetaData信息
 */
public class ContributionMetaDataManager {
	private static Logger logger = TraceLoggerFactory.getLogger(ContributionMetaDataManager.class);

	/**
	 * 根据模型文件对象获取依赖的contribution描述信息。
	 * @param model 模型对象。
	 * @return 模型对象所在的contribution描述信息。
	 */
	public static ContributionMetaData getContributionMetaByModel(IModel model) {
		IModelResource resource = model.getResource();

		return getContributionMetaByResource(resource);
	}

	/**
	 * 根据模型文件名获取所在的contribution信息
	 */
	public static ContributionMetaData[] getContributionMetaByModel(String modelURI) {
		// A non-null cached array is returned as is, skipping the file-system scan below.
		ContributionMetaData[] cachedMetadatas = ModelURICacher.getContributionMetas(modelURI);
		if (cachedMetadatas != null) {
			return cachedMetadatas;
		}

		List<ContributionMetaData> metaDatas = new ArrayList<ContributionMetaData>();
		Map<String, ContributionMetaData> allMetaDatas = ContributionMetaDataRegistry.getInstance().getContributionMetaDatas();

		Set<String> contributionPaths = allMetaDatas.keySet();
		// Registry keys are contribution directory paths, so a URI is resolved by checking for the
		// file under each one. A URI present in several contributions yields several entries.
		for (String contributionPath : contributionPaths) {
			if (new File(contributionPath, modelURI).exists()) {
				metaDatas.add(allMetaDatas.get(contributionPath));
			}
		}

		// The result goes to the cache even when it is empty.
		ModelURICacher.putContributionMetas(modelURI, metaDatas);

		return metaDatas.toArray(new ContributionMetaData[0]);
	}

	/**
	 * 根据模型文件所在contribution的目录路径。
	 * @param resource 模型对象。
	 * @return 模型对象所在的contribution描述信息。
	 */
	public static ContributionMetaData getContributionMetaByResource(IModelResource resource) {
		// The registry is keyed by directory path, so this only matches when the path built here
		// has the same string form as the registry key.
		String contributionPath = ResourceHelper.getContributionDirPath(resource);

		Map<String, ContributionMetaData> allMetaDatas = ContributionMetaDataRegistry.getInstance().getContributionMetaDatas();

		return allMetaDatas.get(contributionPath);
	}

	public static ContributionMetaData getContributionMetaByLocation(String location) {
		File resource = new File(location);
		String contributionDir = ResourceHelper.getContributionDirPath(resource);
		Map<String, ContributionMetaData> allMetaDatas = ContributionMetaDataRegistry.getInstance().getContributionMetaDatas();
		return allMetaDatas.get(contributionDir);
	}

	/**
	 * Linear search by name over the name-keyed map. Returns null when no contribution has that
	 * name.
	 */
	public static ContributionMetaData getContributionMeta(String contrName) {
		Map<String, ContributionMetaData> metaDatas = ContributionMetaDataManager.getContributionMetaDatas();
		Collection<ContributionMetaData> colMetaDatas = metaDatas.values();
		for (ContributionMetaData metaData : colMetaDatas) {
			if (metaData.getName().equals(contrName)) {
				return metaData;
			}
		}
		return null;
	}

	/**
	 * 获取某个contribution导入的其他的contribution。
	 * @param contrName 该contribution的name。
	 * @return 导入的contribution的描述信息。
	 */
	public static ContributionMetaData[] getContributionImported(String contrName) {
		List<ContributionMetaData> imported = new ArrayList<ContributionMetaData>();
		ContributionMetaData metaData = getContributionMeta(contrName);

		if (metaData == null) {
			return new ContributionMetaData[0];
		}

		// Required names that are not loaded are skipped. Repeated names are added once, keeping
		// the order of their first occurrence.
		String[] requiredContributionNames = metaData.getRequired();
		if (requiredContributionNames != null) {
			for (String requiredContributionName : requiredContributionNames) {
				ContributionMetaData tmp = getContributionMeta(requiredContributionName);
				if (tmp != null && (!imported.contains(tmp))) {
					imported.add(tmp);
				}
			}
		}
		return imported.toArray(new ContributionMetaData[0]);
	}

	/**
	 * 获取导出到某个contribution的其他contribution。
	 * @param contrName 该contribution的name。
	 * @return 导出的其他contribution。
	 */
	public static ContributionMetaData[] getContributionExportTo(String contrName) {
		// Collects contributions that require contrName, directly or through a chain. Each direct
		// dependent is followed by its own dependents, found recursively.
		List<ContributionMetaData> exported = new ArrayList<ContributionMetaData>();
		Collection<ContributionMetaData> allMetaDatas = ContributionMetaDataManager.getContributionMetaDatas().values();
		for (ContributionMetaData metaData : allMetaDatas) {
			String[] contributionNames = metaData.getRequired();
			if (contributionNames == null) {
				continue;
			}
			for (String contributionName : contributionNames) {
				if ((contributionName.equals(contrName)) && (!exported.contains(metaData))) {
					exported.add(metaData);
					ContributionMetaData[] subMetaDatas = getContributionExportTo(metaData.getName());
					for (ContributionMetaData sumMetaData : subMetaDatas) {
						exported.add(sumMetaData);
					}
				}
			}
		}
		return exported.toArray(new ContributionMetaData[0]);
	}

	/**
	 * 获取所有的ContributionMetaData，返回根据contribution的name作为主键
	 * 的Map。
	 * @return 上下文信息。
	 */
	public static Map<String, ContributionMetaData> getContributionMetaDatas() {
		// This rekeys the path-keyed registry by contribution name. When two entries share a name,
		// the one met first in the registry's iteration is kept and the other is only logged.
		Map<String, ContributionMetaData> metaDatas = new ConcurrentHashMap<String, ContributionMetaData>();
		Map<String, ContributionMetaData> allMetaDatas = ContributionMetaDataRegistry.getInstance().getContributionMetaDatas();
		for (ContributionMetaData metaData : allMetaDatas.values()) {
			if (metaDatas.get(metaData.getName()) != null) {
				logger.warn("There are duplicate meta data named " + metaData.getName() + " on " + metaData.getContributionLocation());
			} else {
				metaDatas.put(metaData.getName(), metaData);
			}
		}
		return metaDatas;
	}

	/**
	 * 获取所有被加载过的contribution
	 */
	public static ContributionMetaData[] getLoadedContributions() {
		// Unlike getContributionMetaDatas, this returns every registry entry, including entries
		// with the same name.
		Collection<ContributionMetaData> coll = ContributionMetaDataRegistry.getInstance().getContributionMetaDatas().values();
		return coll.toArray(new ContributionMetaData[0]);
	}
}
