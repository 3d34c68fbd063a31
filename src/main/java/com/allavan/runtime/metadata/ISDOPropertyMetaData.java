/*
 * One property of an SDO type: its type, whether it holds many values, and the type that contains
 * it.
 */
package com.allavan.runtime.metadata;

public interface ISDOPropertyMetaData extends IMetaData {

	public String getName();
	public ISDOTypeMetaData getTypeMetaData();
	public boolean isMany();
	public ISDOTypeMetaData getContainerTypeMetaData();
}
