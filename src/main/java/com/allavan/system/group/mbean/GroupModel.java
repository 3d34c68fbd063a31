/*
 * Serializable, named group of servers. The name is fixed at construction, while the server list
 * is mutable and filled by callers through getServers.
 */
package com.allavan.system.group.mbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.allavan.system.TargetEnv;
import com.allavan.system.server.mbean.ServerModel;

/**
 * 域中的一个服务器组
 */
public class GroupModel implements TargetEnv, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final List<ServerModel> servers = new ArrayList<ServerModel>();

	public GroupModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<ServerModel> getServers() {
		return servers;
	}
}
