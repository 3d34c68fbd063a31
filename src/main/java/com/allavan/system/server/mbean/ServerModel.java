/*
 * Serializable, cloneable description of one domain server: name, optional group name, IP and
 * admin port. All four are fixed by the constructor, since no setters exist.
 */
package com.allavan.system.server.mbean;

import java.io.Serializable;

import com.allavan.system.TargetEnv;

/**
 * 域中的一台服务器
 */
public class ServerModel implements TargetEnv, Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * 所属组名，独立服务器为null
	 */
	private String groupName;

	private String ip;

	private int adminPort;

	public ServerModel(String name, String groupName, String ip, int adminPort) {
		this.name = name;
		this.groupName = groupName;
		this.ip = ip;
		this.adminPort = adminPort;
	}

	public String getName() {
		return name;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getIp() {
		return ip;
	}

	public int getAdminPort() {
		return adminPort;
	}

	@Override
	public ServerModel clone() {
		try {
			// A shallow field copy is enough here because the fields are strings and an int; the
			// catch cannot fire, since the class implements Cloneable.
			return (ServerModel) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return name + "(" + ip + ":" + adminPort + ")";
	}
}
