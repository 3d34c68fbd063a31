/*
 * Describes a server (name, IP, admin port, group and admin flags) and the applications on it,
 * with lookup by application name. Each application getter first calls initApplicationMetaDatas,
 * which hands this object to MetaDataHelper while no list is loaded. setApplicationMetaDatas links
 * each application back to this server and builds the name index. deleteApplicationMetaDatas
 * unlinks them and clears the index, so the next getter call goes through MetaDataHelper again.
 */
package com.peldelia.ext.runtime.metadata;

import com.allavan.runtime.metadata.IApplicationMetaData;
import com.allavan.runtime.metadata.IServerMetaData;
import com.allavan.runtime.metadata.MetaDataHelper;
import com.allavan.system.exception.EOSRuntimeException;

import java.util.HashMap;
import java.util.Map;

public class ServerMetaData implements IServerMetaData {
	private static final long serialVersionUID = 1L;

	private String name;
	private String ip;
	private int adminPort;
	private boolean isGroup;
	private boolean isAdminServer;
	private String groupName;
	
	/**
	 * Acts as the loaded flag for initApplicationMetaDatas. It is non-null only between
	 * setApplicationMetaDatas and deleteApplicationMetaDatas.
	 */
	private Map<String, Integer> nameIndexes;
	private IApplicationMetaData[] metaDatas;
	private String[] names;

	/**
	 * @param adminPort
	 */
	public void setAdminPort(int adminPort) {
		this.adminPort = adminPort;
	}

	/**
	 * @see IServerMetaData#isAdminServer()
	 */
	public boolean isAdminServer() {
		return isAdminServer;
	}

	/**
	 * @param isAdminServer
	 */
	public void setAdminServer(boolean isAdminServer) {
		this.isAdminServer = isAdminServer;
	}

	/**
	 * @param groupName
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * @param ip
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * @see IServerMetaData#getAdminPort()
	 */
	public int getAdminPort() {
		return adminPort;
	}

	/**
	 * @see IServerMetaData#getGroupName()
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @see IServerMetaData#getIp()
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * @see IServerMetaData#getName()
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
	 * @see IServerMetaData#isGroup()
	 */
	public boolean isGroup() {
		return isGroup;
	}

	/**
	 * @param isGroup
	 */
	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	// Loads the application metadata through MetaDataHelper on first access.
	private void initApplicationMetaDatas() {
		if (nameIndexes != null) {
			return;
		}

		// The returned value is not kept. getApplicationMetaData reads nameIndexes right after
		// this, so the fields must be filled by the time the call returns.
		MetaDataHelper.getApplicationMetaDatas(this);
	}
	
	/**
	 * Replaces the current application metadata and links each entry to this server.
	 * @param metaDatas
	 */
	public void setApplicationMetaDatas(IApplicationMetaData[] metaDatas) {
		// Unlinking the old applications before linking the new ones means an application present
		// in both arrays ends up linked to this server.
		deleteApplicationMetaDatas();
		Map<String, Integer> nameIndexes = new HashMap<String, Integer>();
		String[] names = new String[metaDatas.length];
		int i = 0;
		for (IApplicationMetaData metaData : metaDatas) {
			((ApplicationMetaData)metaData).setServerMetaData(this);
			// Each entry must be an ApplicationMetaData because of the cast above. A repeated name
			// maps to its last position, while names keeps every entry.
			nameIndexes.put(metaData.getName(), i);
			names[i] = metaData.getName();
			i++;
		}
		this.metaDatas = metaDatas;
		this.names = names;
		this.nameIndexes = nameIndexes;
	}

	public void deleteApplicationMetaDatas() {
		nameIndexes = null;
		if (metaDatas != null) {
			for (IApplicationMetaData metaData : metaDatas) {
				((ApplicationMetaData) metaData).setServerMetaData(null);
			}
		}
		metaDatas = null;
		names = null;
	}

	/**
	 * @see IServerMetaData#getApplicationMetaData(String)
	 * @param applicationName
	 */
	public IApplicationMetaData getApplicationMetaData(String applicationName) {
		initApplicationMetaDatas();
		Integer index = nameIndexes.get(applicationName);
		if (index == null) {
			// Arguments are this server's IP and the requested application name.
			throw new EOSRuntimeException(
					ExceptionConstant.NOT_FOUND_APPLICATION_META, new String[] {
							ip, applicationName });
		}
		return metaDatas[index];
	}

	/**
	 * @see IServerMetaData#getApplicationMetaDatas()
	 */
	public IApplicationMetaData[] getApplicationMetaDatas() {
		initApplicationMetaDatas();
		return metaDatas;
	}

	/**
	 * @see IServerMetaData#getApplicationNames()
	 */
	public String[] getApplicationNames() {
		initApplicationMetaDatas();
		return names;
	}
}
