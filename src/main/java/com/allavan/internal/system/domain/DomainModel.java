/*
 * Holds the domain's servers in a mutable list that callers fill through getServers(). All three
 * admin accessors look up the first server flagged as admin, and return null or 0 when there is
 * none.
 */
package com.allavan.internal.system.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 域：一组受管服务器
 */
public class DomainModel {

	private List<ServerModel> servers = new ArrayList<ServerModel>();

	/**
	 * @return 管理服务器的IP，取自域中的管理服务器；没有时为null
	 */
	public String getAdminServerIP() {
		ServerModel admin = getAdminServer();
		return admin == null ? null : admin.getIp();
	}

	public int getAdminServerPort() {
		ServerModel admin = getAdminServer();
		return admin == null ? 0 : admin.getAdminPort();
	}

	public String getAdminAppName() {
		ServerModel admin = getAdminServer();
		return admin == null ? null : admin.getAppName();
	}

	private ServerModel getAdminServer() {
		for (ServerModel server : servers) {
			if (server.isAdminServer()) {
				return server;
			}
		}
		return null;
	}

	public List<ServerModel> getServers() {
		return servers;
	}

	/**
	 * @return 名为name的服务器，不存在时为null
	 */
	public ServerModel getServer(String name) {
		for (ServerModel server : servers) {
			// The comparison is exact and case-sensitive; if names repeat, the first matching
			// server wins.
			if (server.getName().equals(name)) {
				return server;
			}
		}
		return null;
	}
}
