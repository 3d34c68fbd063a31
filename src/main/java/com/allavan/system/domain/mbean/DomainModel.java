/*
 * Serializable snapshot of a domain as two mutable lists, servers and groups, which callers fill
 * through the getters. Nothing here ties a server's group name to the group lists.
 */
package com.allavan.system.domain.mbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.allavan.system.group.mbean.GroupModel;
import com.allavan.system.server.mbean.ServerModel;

/**
 * 域：其中的服务器与服务器组
 */
public class DomainModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ServerModel> servers = new ArrayList<ServerModel>();

	private final List<GroupModel> groups = new ArrayList<GroupModel>();

	public List<ServerModel> getServers() {
		return servers;
	}

	public List<GroupModel> getGroups() {
		return groups;
	}
}
