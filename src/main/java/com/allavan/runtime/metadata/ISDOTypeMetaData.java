/*
 * An SDO type, known by full name, URI and short name. Its properties can be looked up by name. It
 * also says whether it is openable and gives the application it belongs to.
 */
package com.allavan.runtime.metadata;

public interface ISDOTypeMetaData extends IMetaData {
	public String getName();
	public String getURI();
	public String getShortName();
	public boolean isOpenable();
	public ISDOPropertyMetaData[] getPropertyMetaDatas();
	public String[] getPropertyNames();
	public ISDOPropertyMetaData getPropertyMetaData(String name);
	public IApplicationMetaData getApplicationMetaData();
}
