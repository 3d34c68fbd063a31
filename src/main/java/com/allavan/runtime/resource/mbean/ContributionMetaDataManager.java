/*
 * Exposes contribution metadata queries to management tools by forwarding each call unchanged to
 * the static ContributionMetaDataManager of the ext runtime resource package and returning its
 * result as is. Only getLoadedContributionNames adds logic of its own: it maps the loaded
 * contributions to their names.
 */
package com.allavan.runtime.resource.mbean;

import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.runtime.resource.IContributionModel;
import com.allavan.runtime.resource.IContributionResource;

import java.util.Map;

/**
 * 功能说明：查看Contribution与元数据吻合关系的MBean.
 */
public class ContributionMetaDataManager implements ContributionMetaDataManagerMBean{

	/**
	 * 暴露给mbean调用,具体方法说明见
	 * @see com.peldelia.ext.runtime.resource.ContributionMetaDataManager
	 */
	public ContributionMetaData[] getContributionExportTo(String contrName) {
		// The name is forwarded untouched; which contributions count as exported to it is decided
		// entirely by the static manager.
		return com.peldelia.ext.runtime.resource.ContributionMetaDataManager.getContributionExportTo(contrName);
	}

	/**
	 * 暴露给mbean调用,具体方法说明见
	 * @see com.peldelia.ext.runtime.resource.ContributionMetaDataManager
	 */
	public ContributionMetaData[] getContributionImported(String contrName) {
		return com.peldelia.ext.runtime.resource.ContributionMetaDataManager.getContributionImported(contrName);
	}

	/**
	 * 暴露给mbean调用,具体方法说明见
	 * @see com.peldelia.ext.runtime.resource.ContributionMetaDataManager
	 */
	public ContributionMetaData getContributionMeta(String contrName) {
		return com.peldelia.ext.runtime.resource.ContributionMetaDataManager.getContributionMeta(contrName);
	}

	/**
	 * 暴露给mbean调用,具体方法说明见
	 * @see com.peldelia.ext.runtime.resource.ContributionMetaDataManager
	 */
	public ContributionMetaData getContributionMetaByLocation(String location) {
		return com.peldelia.ext.runtime.resource.ContributionMetaDataManager.getContributionMetaByLocation(location);
	}

	/**
	 * 暴露给mbean调用,具体方法说明见
	 * @see com.peldelia.ext.runtime.resource.ContributionMetaDataManager
	 */
	public ContributionMetaData getContributionMetaByModel(
			IContributionModel model) {
		// This overload takes a model object and yields a single metadata, unlike the URI overload
		// below, which yields an array.
		return com.peldelia.ext.runtime.resource.ContributionMetaDataManager.getContributionMetaByModel(model);
	}

	/**
	 * 暴露给mbean调用,具体方法说明见
	 * @see com.peldelia.ext.runtime.resource.ContributionMetaDataManager
	 */
	public ContributionMetaData[] getContributionMetaByModel(String modelURI) {
		return com.peldelia.ext.runtime.resource.ContributionMetaDataManager.getContributionMetaByModel(modelURI);
	}

	/**
	 * 暴露给mbean调用,具体方法说明见
	 * @see com.peldelia.ext.runtime.resource.ContributionMetaDataManager
	 */
	public ContributionMetaData getContributionMetaByResource(
			IContributionResource resource) {
		return com.peldelia.ext.runtime.resource.ContributionMetaDataManager.getContributionMetaByResource(resource);
	}

	/**
	 * 暴露给mbean调用,具体方法说明见
	 * @see com.peldelia.ext.runtime.resource.ContributionMetaDataManager
	 */
	public Map<String,ContributionMetaData> getContributionMetaDatas() {
		// The map is returned exactly as the static manager provides it, with no copy made here.
		return com.peldelia.ext.runtime.resource.ContributionMetaDataManager.getContributionMetaDatas();
	}

	/**
	 * 暴露给mbean调用,具体方法说明见
	 * @see com.peldelia.ext.runtime.resource.ContributionMetaDataManager
	 */
	public ContributionMetaData[] getLoadedContributions() {
		return com.peldelia.ext.runtime.resource.ContributionMetaDataManager.getLoadedContributions();
	}
	
	/**
	 * 暴露给mbean调用,返回已加载单元的名称
	 */
	public String[] getLoadedContributionNames() {
		// Goes through this class's own getLoadedContributions, so the names always match what
		// that operation reports.
		ContributionMetaData[] metaDatas = getLoadedContributions();
		// Sized from the loaded array so names[i] lines up with metaDatas[i]; three loaded
		// contributions give three names in the same order, and none gives an empty array. If the
		// static manager returns null, reading length here throws NullPointerException.
		String[] names = new String[metaDatas.length];
		for( int i = 0; i<metaDatas.length; i++){
			// A contribution with no name contributes a null entry, while a null element in the
			// array throws NullPointerException.
			names[i]=metaDatas[i].getName();
		}
		return names;
	}

}
