/*
 * Describes one contribution: its location, name, version, display name, required contribution
 * names and web context, plus a link back to its application. It also holds three lazily loaded
 * child collections: biz, page flow and service. Each collection is kept as an array, a map from
 * name to array index and a parallel array of names. Getters pass this object to MetaDataHelper
 * while the map is null. Setters link the children back by casting them to their concrete classes,
 * and delete methods unlink them and reset the map. A failed lookup throws EOSRuntimeException
 * with the server IP, application name, contribution name and requested name, and the first two
 * are null when no application is linked.
 */
package com.peldelia.ext.runtime.metadata;

import com.allavan.runtime.metadata.IApplicationMetaData;
import com.allavan.runtime.metadata.IBizMetaData;
import com.allavan.runtime.metadata.IContributionMetaData;
import com.allavan.runtime.metadata.IPageFlowMetaData;
import com.allavan.runtime.metadata.IServerMetaData;
import com.allavan.runtime.metadata.IServiceMetaData;
import com.allavan.runtime.metadata.MetaDataHelper;
import com.allavan.system.exception.EOSRuntimeException;

import java.util.HashMap;
import java.util.Map;

/**
 * 组件的描述信息类
 */
public class ContributionMetaData implements IContributionMetaData {

	private static final long serialVersionUID = 1L;

	/** Contribution的路径 */
	private String location;

	/** 组件名称 */
	private String name;

	/** 所属应用的meta信息 */
	private IApplicationMetaData applicationMetaData;

	/** 版本号 */
	private String version;

	private String displayName;

	/**
	 * Stored and returned as given; nothing here resolves or checks these names.
	 */
	private String[] requiredContributionNames;

	private String webContext;

	private IBizMetaData[] bizMetaDatas;
	/**
	 * A null map marks biz data as not loaded, and it is the only field initBizMetaDatas checks.
	 */
	private Map<String, Integer> bizNameIndexes;
	private String[] bizNames;

	private IPageFlowMetaData[] pageFlowMetaDatas;
	private Map<String, Integer> pageFlowNameIndexes;
	private String[] pageFlowNames;

	private IServiceMetaData[] serviceMetaDatas;
	private Map<String, Integer> serviceNameIndexes;
	private String[] serviceNames;

	/**
	 * for internal use
	 * 
	 * @param applicationMetaData
	 */
	public void setApplicationMetaData(IApplicationMetaData applicationMetaData) {
		// ApplicationMetaData calls this with itself when it adopts the contribution and with null
		// when it drops it.
		this.applicationMetaData = applicationMetaData;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public IApplicationMetaData getApplicationMetaData() {
		return applicationMetaData;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String[] getRequiredContributionNames() {
		return requiredContributionNames;
	}

	public void setRequiredContributionNames(String[] requiredContributionNames) {
		this.requiredContributionNames = requiredContributionNames;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getWebContext() {
		return webContext;
	}

	public void setWebContext(String webContext) {
		this.webContext = webContext;
	}

	/********* biz ***********************/

	private void initBizMetaDatas() {
		// An empty map still counts as loaded, so an empty biz list is not fetched again.
		if (bizNameIndexes != null)
			return;
		// The result is discarded; only setters called on this object change the biz fields.
		MetaDataHelper.getBizMetaDatas(this);
	}

	/**
	 * for internal use
	 * 
	 * @param metaDatas
	 */
	public void setBizMetaDatas(IBizMetaData[] metaDatas) {
		// The old biz entries are unlinked from this contribution before the new ones replace
		// them.
		deleteBizMetaDatas();
		Map<String, Integer> nameIndexes = new HashMap<String, Integer>();
		String[] names = new String[metaDatas.length];
		int i = 0;
		// Each element must be a BizMetaData because of the cast, and a duplicate name maps to its
		// last position.
		for (IBizMetaData metaData : metaDatas) {
			((BizMetaData) metaData).setContributionMetaData(this);
			nameIndexes.put(metaData.getName(), i);
			names[i] = metaData.getName();
			i++;
		}
		bizMetaDatas = metaDatas;
		bizNames = names;
		// The map is set after the arrays because its non-null value is the loaded marker.
		bizNameIndexes = nameIndexes;
	}

	/**
	 * for internal use
	 */
	public void deleteBizMetaDatas() {
		// Nulling the map makes the next biz getter reload through MetaDataHelper.
		bizNameIndexes = null;
		if (bizMetaDatas != null) {
			for (IBizMetaData metaData : bizMetaDatas) {
				((BizMetaData) metaData).setContributionMetaData(null);
			}
		}
		bizMetaDatas = null;
		bizNames = null;
	}

	public IBizMetaData getBizMetaData(String bizName) {
		initBizMetaDatas();
		Integer index = bizNameIndexes.get(bizName);
		if (index == null) {
			// Both the application and its server info may be missing, so each step is
			// null-checked before the IP is read.
			IServerMetaData serverMetaData = (applicationMetaData == null ? null
					: applicationMetaData.getServerMetaData());
			throw new EOSRuntimeException(
					ExceptionConstant.NOT_FOUND_BIZ_META,
					new String[] {
							(serverMetaData != null ? serverMetaData.getIp() : null),
							(applicationMetaData == null ? null : applicationMetaData.getName()),
							getName(), bizName });
		}
		// The map index always points into the array that was stored together with it.
		return bizMetaDatas[(index)];
	}

	public IBizMetaData[] getBizMetaDatas() {
		initBizMetaDatas();
		// The stored array is returned directly, not copied.
		return bizMetaDatas;
	}

	public String[] getBizNames() {
		initBizMetaDatas();
		return bizNames;
	}

	/********* pageflow ***********************/

	private void initPageFlowMetaDatas() {
		// Same lazy check as for biz: a null map alone triggers loading.
		if (pageFlowNameIndexes != null)
			return;
		MetaDataHelper.getPageFlowMetaDatas(this);
	}

	/**
	 * for internal use
	 * 
	 * @param metaDatas
	 */
	public void setPageFlowMetaDatas(IPageFlowMetaData[] metaDatas) {
		// Old page flows are detached before the arrays are rebuilt.
		deletePageFlowMetaDatas();
		Map<String, Integer> nameIndexes = new HashMap<String, Integer>();
		String[] names = new String[metaDatas.length];
		int i = 0;
		// The cast requires PageFlowMetaData, and for names [x, y, x] the map holds x -> 2.
		for (IPageFlowMetaData metaData : metaDatas) {
			((PageFlowMetaData) metaData).setContributionMetaData(this);
			nameIndexes.put(metaData.getName(), i);
			names[i] = metaData.getName();
			i++;
		}
		pageFlowMetaDatas = metaDatas;
		pageFlowNames = names;
		// Assigning the map last marks page flows as loaded only after the arrays are in place.
		pageFlowNameIndexes = nameIndexes;
	}

	/**
	 * for internal use
	 */
	public void deletePageFlowMetaDatas() {
		// After this call any page flow getter loads again.
		pageFlowNameIndexes = null;
		if (pageFlowMetaDatas != null) {
			for (IPageFlowMetaData metaData : pageFlowMetaDatas) {
				((PageFlowMetaData) metaData).setContributionMetaData(null);
			}
		}
		pageFlowMetaDatas = null;
		pageFlowNames = null;
	}

	public IPageFlowMetaData getPageFlowMetaData(String pageFlowName) {
		initPageFlowMetaDatas();
		Integer index = pageFlowNameIndexes.get(pageFlowName);
		if (index == null) {
			// The exception arguments degrade to null when the application link is missing,
			// instead of failing with a NullPointerException.
			IServerMetaData serverMetaData = (applicationMetaData == null ? null
					: applicationMetaData.getServerMetaData());
			throw new EOSRuntimeException(
					ExceptionConstant.NOT_FOUND_PAGEFLOW_META,
					new String[] {
							(serverMetaData != null ? serverMetaData.getIp() : null),
							(applicationMetaData == null ? null : applicationMetaData.getName()),
							getName(), pageFlowName });
		}
		// Returns the element at the mapped position of the stored array.
		return pageFlowMetaDatas[(index)];
	}

	public IPageFlowMetaData[] getPageFlowMetaDatas() {
		initPageFlowMetaDatas();
		// A caller writing into this array changes what later lookups return.
		return pageFlowMetaDatas;
	}

	public String[] getPageFlowNames() {
		initPageFlowMetaDatas();
		return pageFlowNames;
	}

	/********* service ***********************/

	private void initServiceMetaDatas() {
		// Service data loads on the first getter while the map is null.
		if (serviceNameIndexes != null)
			return;
		// The result is ignored; loading takes effect only through setServiceMetaDatas.
		MetaDataHelper.getServiceMetaDatas(this);
	}

	/**
	 * for internal use
	 * 
	 * @param metaDatas
	 */
	public void setServiceMetaDatas(IServiceMetaData[] metaDatas) {
		// Detaching first clears the back-links of the services being replaced.
		deleteServiceMetaDatas();
		Map<String, Integer> nameIndexes = new HashMap<String, Integer>();
		String[] names = new String[metaDatas.length];
		int i = 0;
		// Elements must be ServiceMetaData, and a null array throws after the old services are
		// already removed.
		for (IServiceMetaData metaData : metaDatas) {
			((ServiceMetaData) metaData).setContributionMetaData(this);
			nameIndexes.put(metaData.getName(), i);
			names[i] = metaData.getName();
			i++;
		}
		serviceMetaDatas = metaDatas;
		serviceNames = names;
		// The map is set last, which marks services as loaded.
		serviceNameIndexes = nameIndexes;
	}

	/**
	 * for internal use
	 */
	public void deleteServiceMetaDatas() {
		// Resetting the map causes a reload on the next service getter.
		serviceNameIndexes = null;
		if (serviceMetaDatas != null) {
			for (IServiceMetaData metaData : serviceMetaDatas) {
				((ServiceMetaData) metaData).setContributionMetaData(null);
			}
		}
		serviceMetaDatas = null;
		serviceNames = null;
	}

	public IServiceMetaData getServiceMetaData(String serviceName) {
		initServiceMetaDatas();
		Integer index = serviceNameIndexes.get(serviceName);
		if (index == null) {
			IServerMetaData serverMetaData = (applicationMetaData == null ? null
					: applicationMetaData.getServerMetaData());
			// The message arguments are the server IP, the application name, this contribution's
			// name and the requested service name.
			throw new EOSRuntimeException(
					ExceptionConstant.NOT_FOUND_SERVICE_META,
					new String[] {
							(serverMetaData != null ? serverMetaData.getIp() : null),
							(applicationMetaData == null ? null : applicationMetaData.getName()),
							getName(), serviceName });
		}
		// The index comes from the map built together with this array, so it stays within bounds.
		return serviceMetaDatas[(index)];
	}

	public IServiceMetaData[] getServiceMetaDatas() {
		initServiceMetaDatas();
		// May trigger loading, then returns the stored array without copying.
		return serviceMetaDatas;
	}

	public String[] getServiceNames() {
		initServiceMetaDatas();
		// Names are in array order, including any duplicates that the map collapses.
		return serviceNames;
	}

}
