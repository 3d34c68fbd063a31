/*
 * A server node as seen by the management domain: its IP, admin port and group details. It says
 * whether it is the admin server and lists the applications it hosts, which can be looked up by
 * name.
 */
package com.allavan.runtime.metadata;

public interface IServerMetaData extends IMetaData {
	public String getName();
	public String getIp();
	public boolean isAdminServer();
	public int getAdminPort();
	public String getGroupName();
	public boolean isGroup();
	public IApplicationMetaData[] getApplicationMetaDatas();
	public String[] getApplicationNames();
	public IApplicationMetaData getApplicationMetaData(String applicationName);
	
}
