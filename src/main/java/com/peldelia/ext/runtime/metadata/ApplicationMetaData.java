/*
 * Describes one application: its name, web context, server info and status, plus two lazily loaded
 * child collections, contributions and SDO types. Each collection is kept as an array, a map from
 * name to array index and a parallel array of names, and SDO types are also grouped by URI. Every
 * getter first calls an init method that passes this object to MetaDataHelper while the name map
 * is null. The set methods rebuild these structures and link each child back to this application.
 * The delete methods unlink the children and null the map, so the next getter triggers loading
 * again.
 */
package com.peldelia.ext.runtime.metadata;

import com.allavan.runtime.metadata.IApplicationMetaData;
import com.allavan.runtime.metadata.IContributionMetaData;
import com.allavan.runtime.metadata.ISDOTypeMetaData;
import com.allavan.runtime.metadata.IServerMetaData;
import com.allavan.runtime.metadata.MetaDataHelper;
import com.allavan.system.exception.EOSRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用的描述信息
 */
public class ApplicationMetaData implements IApplicationMetaData {

	private static final long serialVersionUID = 1L;

	/** 应用名称 */
	private String name;

	/** Web上下文 */
	private String webContext;

	/** 服务器信息 */
	private IServerMetaData serverMetaData;
	
	/** start status */
	private int status;

	private IContributionMetaData[] contributionMetaDatas;
	/**
	 * A null value here marks contributions as not loaded; initContributionMetaDatas checks only
	 * this field.
	 */
	private Map<String, Integer> contributionNameIndexes;
	private String[] contributionNames;

	private ISDOTypeMetaData[] sdoTypeMetaDatas;
	private Map<String, Integer> sdoTypeNameIndexes;
	private String[] sdoTypeNames;
	private Map<String, List<ISDOTypeMetaData>> uriTypes;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IServerMetaData getServerMetaData() {
		return serverMetaData;
	}

	public void setServerMetaData(IServerMetaData serverMetaData) {
		this.serverMetaData = serverMetaData;
	}

	public String getWebContext() {
		return webContext;
	}

	public void setWebContext(String webContext) {
		this.webContext = webContext;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int Status) {
		this.status = Status;
	}
	
	/********* contribution meta data *************************/

	private void initContributionMetaDatas() {
		// Once the map is set, even to an empty map from an empty array, no reload happens until
		// deleteContributionMetaDatas clears it again.
		if (contributionNameIndexes != null)
			return;
		// The result is discarded, so these fields change only if this call sets them on this
		// object.
		MetaDataHelper.getContributionMetaDatas(this);
	}

	/**
	 * for internal use
	 * @param metaDatas 
	 */
	public void setContributionMetaDatas(IContributionMetaData[] metaDatas) {
		// Detaches the previous children first, so they no longer point back to this application.
		deleteContributionMetaDatas();
		Map<String, Integer> nameIndexes = new HashMap<String, Integer>();
		String[] names = new String[metaDatas.length];
		int i = 0;
		// Each element is cast to ContributionMetaData. A null array throws at metaDatas.length
		// after the old data is already cleared. With duplicate names the later index wins in the
		// map: names [a, b, a] map a to 2, while the names array keeps both entries.
		for (IContributionMetaData metaData : metaDatas) {
			((ContributionMetaData) metaData).setApplicationMetaData(this);
			nameIndexes.put(metaData.getName(), i);
			names[i] = metaData.getName();
			i++;
		}
		// The map is assigned last, after the arrays it indexes.
		contributionMetaDatas = metaDatas;
		contributionNames = names;
		contributionNameIndexes = nameIndexes;
	}

	/**
	 * for internal use
	 */
	public void deleteContributionMetaDatas() {
		// Nulling the map is what makes the next getter call MetaDataHelper again.
		contributionNameIndexes = null;
		if (contributionMetaDatas != null) {
			for (IContributionMetaData metaData : contributionMetaDatas) {
				((ContributionMetaData) metaData).setApplicationMetaData(null);
			}
		}
		contributionMetaDatas = null;
		contributionNames = null;
	}

	public IContributionMetaData getContributionMetaData(String contributionName) {
		initContributionMetaDatas();
		Integer index = contributionNameIndexes.get(contributionName);
		if (index == null) {
			// The message arguments are the server IP when server info is present, the application
			// name and the requested name.
			throw new EOSRuntimeException(ExceptionConstant.NOT_FOUND_CONTRIBUTION_META,
					new String[] {
							(serverMetaData != null ? serverMetaData.getIp() : null),
							name, contributionName });
		}
		return contributionMetaDatas[(index)];
	}

	public IContributionMetaData[] getContributionMetaDatas() {
		initContributionMetaDatas();
		// The internal array itself is returned, so changes a caller makes to it affect later
		// lookups.
		return contributionMetaDatas;
	}

	public String[] getContributionNames() {
		initContributionMetaDatas();
		return contributionNames;
	}

	/********** sdo type meta data ****************/

	private void initSDOTypeMetaDatas() {
		if (sdoTypeNameIndexes != null)
			return;
		MetaDataHelper.getSDOTypeMetaDatas(this);
	}

	/**
	 * for internal use
	 * 
	 * @param metaDatas
	 *            ISDOTypeMetaData[]
	 * @return void
	 */
	public void setSDOTypeMetaDatas(ISDOTypeMetaData[] metaDatas) {
		deleteSDOTypeMetaDatas();
		Map<String, Integer> nameIndexes = new HashMap<String, Integer>();
		String[] names = new String[metaDatas.length];
		// Lists keep the order of the input array, and a null URI is still grouped because HashMap
		// accepts a null key.
		Map<String, List<ISDOTypeMetaData>> uriTypes = new HashMap<String, List<ISDOTypeMetaData>>();
		int i = 0;
		List<ISDOTypeMetaData> types;
		for (ISDOTypeMetaData metaData : metaDatas) {
			((SDOTypeMetaData) metaData).setApplicationMetaData(this);
			nameIndexes.put(metaData.getName(), i);
			names[i] = metaData.getName();
			i++;
			// For example, types A (uri u1), B (u2) and C (u1) give u1 -> [A, C] and u2 -> [B].
			types = uriTypes.get(metaData.getURI());
			if (types == null) {
				types = new ArrayList<ISDOTypeMetaData>();
				uriTypes.put(metaData.getURI(), types);
			}
			types.add(metaData);
		}
		sdoTypeMetaDatas = metaDatas;
		sdoTypeNames = names;
		sdoTypeNameIndexes = nameIndexes;
		this.uriTypes = uriTypes;
	}

	/**
	 * for internal use
	 */
	public void deleteSDOTypeMetaDatas() {
		sdoTypeNameIndexes = null;
		if (sdoTypeMetaDatas != null) {
			for (ISDOTypeMetaData metaData : sdoTypeMetaDatas) {
				((SDOTypeMetaData) metaData).setApplicationMetaData(null);
			}
		}
		sdoTypeMetaDatas = null;
		sdoTypeNames = null;
		// The URI groups are dropped together with the rest, so getSDOURIs also triggers
		// reloading.
		uriTypes = null;
	}

	public ISDOTypeMetaData getSDOTypeMetaData(String typeName) {
		initSDOTypeMetaDatas();
		Integer index = sdoTypeNameIndexes.get(typeName);
		if (index == null) {
			throw new EOSRuntimeException(
					ExceptionConstant.NOT_FOUND_SDO_META,
					new String[] {
							(serverMetaData != null ? serverMetaData.getIp() : null),
							name, typeName });
		}
		return sdoTypeMetaDatas[(index)];
	}

	public ISDOTypeMetaData[] getSDOTypeMetaDatas() {
		initSDOTypeMetaDatas();
		return sdoTypeMetaDatas;
	}

	public String[] getSDOTypeNames() {
		initSDOTypeMetaDatas();
		return sdoTypeNames;
	}

	public String[] getSDOURIs() {
		initSDOTypeMetaDatas();
		// URI order follows HashMap iteration and not the order of the type array.
		return uriTypes.keySet().toArray(new String[uriTypes.size()]);
	}

	public ISDOTypeMetaData[] getSDOTypeMetaDatas(String uri) {
		initSDOTypeMetaDatas();
		List<ISDOTypeMetaData> types = uriTypes.get(uri);
		// An unknown URI gives an empty array, whereas an unknown type name in getSDOTypeMetaData
		// throws.
		if (types == null)
			return new ISDOTypeMetaData[0];
		return types.toArray(new ISDOTypeMetaData[types.size()]);
	}

}
