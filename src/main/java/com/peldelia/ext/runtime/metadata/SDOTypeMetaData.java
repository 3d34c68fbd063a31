/*
 * Describes an SDO type within an application: its name, URI, short name, openness and property
 * list, with lookup by property name. setPropertyMetaDatas links each property back to this type
 * and records its position in an insertion-ordered map. It then derives the name array from that
 * map's keys. deletePropertyMetaDatas undoes the links. getPropertyMetaData resolves a name
 * through the map and throws EOSRuntimeException for unknown names.
 */
package com.peldelia.ext.runtime.metadata;

import com.allavan.runtime.metadata.IApplicationMetaData;
import com.allavan.runtime.metadata.ISDOPropertyMetaData;
import com.allavan.runtime.metadata.ISDOTypeMetaData;
import com.allavan.runtime.metadata.IServerMetaData;
import com.allavan.system.exception.EOSRuntimeException;

import java.util.LinkedHashMap;
import java.util.Map;

public class SDOTypeMetaData implements ISDOTypeMetaData {
	private static final long serialVersionUID = 1L;
	
	private String name;
	private IApplicationMetaData applicationMetaData;
	private boolean isOpenable;
	private String uri;
	private String shortName;
	private ISDOPropertyMetaData[] propertyMetaDatas;
	/**
	 * Insertion-ordered, so propertyNames follows the order in which each name first appears.
	 */
	private Map<String, Integer> propertyNameIndexes;
	private String[] propertyNames;

	/**
	 * @see ISDOTypeMetaData#getApplicationMetaData()
	 */
	public IApplicationMetaData getApplicationMetaData() {
		return applicationMetaData;
	}

	/**
	 * @param applicationMetaData
	 */
	public void setApplicationMetaData(IApplicationMetaData applicationMetaData) {
		this.applicationMetaData = applicationMetaData;
	}

	/**
	 * @see ISDOTypeMetaData#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @see ISDOTypeMetaData#isOpenable()
	 */
	public boolean isOpenable() {
		return isOpenable;
	}

	/**
	 * @param isOpenable
	 */
	public void setOpenable(boolean isOpenable) {
		this.isOpenable = isOpenable;
	}

	/**
	 * @param uri
	 */
	public void setURI(String uri) {
		this.uri = uri;
	}

	/**
	 * @see ISDOTypeMetaData#getURI()
	 */
	public String getURI() {
		return uri;
	}

	/**
	 * @param shortName
	 */
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	/**
	 * @see ISDOTypeMetaData#getShortName()
	 */
	public String getShortName() {
		return shortName;
	}

	/**
	 * @param metaDatas
	 */
	public void setPropertyMetaDatas(ISDOPropertyMetaData[] metaDatas) {
		// Runs before linking, so the previous properties lose their container link first. A
		// property present in both the old and the new array is unlinked and then relinked, and
		// ends up pointing at this type.
		deletePropertyMetaDatas();
		Map<String, Integer> nameIndexes = new LinkedHashMap<String, Integer>();
		int i = 0;
		for (ISDOPropertyMetaData metaData : metaDatas) {
			((SDOPropertyMetaData) metaData).setContainerTypeMetaData(this);
			// Every entry must be an SDOPropertyMetaData because of the cast above. A repeated
			// name keeps its first key position but takes the last index: a, b, a gives a -> 2, b
			// -> 1 and names [a, b].
			nameIndexes.put(metaData.getName(), i++);
		}
		propertyMetaDatas = metaDatas;
		propertyNameIndexes = nameIndexes;
		// Built from the map keys rather than the input, so each name appears once.
		propertyNames = propertyNameIndexes.keySet().toArray(
				new String[propertyNameIndexes.size()]);
	}

	public void deletePropertyMetaDatas() {
		propertyNameIndexes = null;
		propertyNames = null;
		if (propertyMetaDatas != null) {
			for (ISDOPropertyMetaData metaData : propertyMetaDatas) {
				((SDOPropertyMetaData) metaData).setContainerTypeMetaData(null);
			}
		}
		propertyMetaDatas = null;
	}

	/**
	 * @see ISDOTypeMetaData#getPropertyMetaData(String)
	 * @param propertyName
	 */
	public ISDOPropertyMetaData getPropertyMetaData(String propertyName) {
		// Precondition: setPropertyMetaDatas has been called, so that the map exists.
		Integer index = propertyNameIndexes.get(propertyName);
		if (index == null) {
			IServerMetaData serverMetaData = (applicationMetaData == null ? null
					: applicationMetaData.getServerMetaData());
			// Arguments are: server IP, application name, this type's name and the requested
			// property name. The first two are null when the application link or its server is
			// missing.
			throw new EOSRuntimeException(
					ExceptionConstant.NOT_FOUND_SDO_PROPERTY_META,
					new String[] {
							(serverMetaData != null ? serverMetaData.getIp()
									: null),
							(applicationMetaData == null ? null
									: applicationMetaData.getName()),
							getName(), propertyName });
		}
		return propertyMetaDatas[index];
	}

	/**
	 * @see ISDOTypeMetaData#getPropertyMetaDatas()
	 */
	public ISDOPropertyMetaData[] getPropertyMetaDatas() {
		return propertyMetaDatas;
	}

	/**
	 * @see ISDOTypeMetaData#getPropertyNames()
	 */
	public String[] getPropertyNames() {
		return propertyNames;
	}
}
