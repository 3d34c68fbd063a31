/*
 * Mutable holder for one property of an SDO type: its name, its own type, whether it holds many
 * values, and a link to the type that contains it. SDOTypeMetaData sets that container link when
 * the property is attached through setPropertyMetaDatas. It resets the link to null in
 * deletePropertyMetaDatas.
 */
package com.peldelia.ext.runtime.metadata;

import com.allavan.runtime.metadata.ISDOPropertyMetaData;
import com.allavan.runtime.metadata.ISDOTypeMetaData;

public class SDOPropertyMetaData implements ISDOPropertyMetaData {
	private static final long serialVersionUID = 1L;
	
	private String name;
	private ISDOTypeMetaData typeMetaData;
	private boolean isMany;
	/**
	 * Null until an owning SDOTypeMetaData attaches this property, and null again after that type
	 * detaches it.
	 */
	private ISDOTypeMetaData containerTypeMetaData;

	/**
	 * @see ISDOPropertyMetaData#isMany()
	 */
	public boolean isMany() {
		return isMany;
	}

	/**
	 * @param isMany
	 */
	public void setMany(boolean isMany) {
		this.isMany = isMany;
	}

	/**
	 * @see ISDOPropertyMetaData#getName()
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
	 * @see ISDOPropertyMetaData#getTypeMetaData()
	 */
	public ISDOTypeMetaData getTypeMetaData() {
		return typeMetaData;
	}

	/**
	 * @param typeMetaData
	 */
	public void setTypeMetaData(ISDOTypeMetaData typeMetaData) {
		this.typeMetaData = typeMetaData;
	}

	/**
	 * @see ISDOPropertyMetaData#getContainerTypeMetaData()
	 */
	public ISDOTypeMetaData getContainerTypeMetaData() {
		return containerTypeMetaData;
	}

	/**
	 * @param containerTypeMetaData
	 */
	public void setContainerTypeMetaData(
			ISDOTypeMetaData containerTypeMetaData) {
		this.containerTypeMetaData = containerTypeMetaData;
	}
}
