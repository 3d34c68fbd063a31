/*
 * Declares the management operations for looking up contribution metadata by model object, model
 * URI, resource, location or name. It also covers the contributions imported by or exported to a
 * given one, the full String-keyed map, and the loaded set. The overloaded
 * getContributionMetaByModel returns one metadata for a model object but an array for a URI
 * string. Every operation except getLoadedContributionNames points its documentation at the static
 * manager it mirrors.
 */
package com.allavan.runtime.resource.mbean;

import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.runtime.resource.IContributionModel;
import com.allavan.runtime.resource.IContributionResource;

import java.util.Map;

/**
 * 功能说明：查看Contribution与元数据吻合关系的MBean.
 */
public interface ContributionMetaDataManagerMBean {
	
	/**
	 * @see com.peldelia.ext.runtime.resource.ContributionMetaDataManager#getContributionMetaByModel
	 */
	public ContributionMetaData getContributionMetaByModel(IContributionModel model);

	/**
	 * @see com.peldelia.ext.runtime.resource.ContributionMetaDataManager#getContributionMetaByModel
	 */
	public ContributionMetaData[] getContributionMetaByModel(String modelURI);
	
	/**
	 * @see com.peldelia.ext.runtime.resource.ContributionMetaDataManager#getContributionMetaByResource
	 */
	public ContributionMetaData getContributionMetaByResource(IContributionResource resource);
	
	/**
	 * @see com.peldelia.ext.runtime.resource.ContributionMetaDataManager#getContributionMetaByLocation
	 */
	public ContributionMetaData getContributionMetaByLocation(String location);
	
	/**
	 * @see com.peldelia.ext.runtime.resource.ContributionMetaDataManager#getContributionMeta
	 */
	public ContributionMetaData getContributionMeta(String name);
	
	/**
	 * @see com.peldelia.ext.runtime.resource.ContributionMetaDataManager#getContributionImported
	 */
	public ContributionMetaData[] getContributionImported(String name);

	
	/**
	 * @see com.peldelia.ext.runtime.resource.ContributionMetaDataManager#getContributionExportTo
	 */
	public ContributionMetaData[] getContributionExportTo(String name);

	/**
	 * @see com.peldelia.ext.runtime.resource.ContributionMetaDataManager#getContributionMetaDatas
	 */
	public Map<String,ContributionMetaData> getContributionMetaDatas();
	
	/**
	 * @see com.peldelia.ext.runtime.resource.ContributionMetaDataManager#getLoadedContributions
	 */
	public ContributionMetaData[] getLoadedContributions();
	
	/**
	 * This operation has no static counterpart; the implementation derives it from
	 * getLoadedContributions, giving one name per loaded contribution in the same order.
	 */
	public String[] getLoadedContributionNames();
	
}
