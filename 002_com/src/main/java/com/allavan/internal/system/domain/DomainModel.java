package com.allavan.internal.system.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 域：一组受管服务器
 */
public class DomainModel {

	private List<ServerModel> servers = new ArrayList<ServerModel>();

	public List<ServerModel> getServers() {
		return servers;
	}

	/**
	 * @return 名为name的服务器，不存在时为null
	 */
	public ServerModel getServer(String name) {
		for (ServerModel server : servers) {
			if (server.getName().equals(name)) {
				return server;
			}
		}
		return null;
	}
}
