/*
 * Builds a new DomainModel on every call from the server list of the underlying domain manager.
 * Each server is tagged with the current application name and marked admin when both its IP and
 * its admin port equal ServerContext's admin-server values.
 */
package com.allavan.internal.system.domain;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.system.ServerContext;

/**
 * 域管理：域中的服务器取自com.peldelia.system.impl.deploy.DomainManager读到的域文件，
 * 各服务器上的应用即当前应用；IP与管理端口同ServerContext的管理服务器者为管理服务器。
 */
public class DomainManager {

	private static DomainManager instance = new DomainManager();

	public static DomainManager getInstance() {
		return instance;
	}

	public DomainModel getDomain() {
		ServerContext context = ServerContext.getInstance();
		String appName = ApplicationContext.getInstance().getAppName();
		DomainModel domain = new DomainModel();
		for (com.allavan.system.server.mbean.ServerModel server : com.peldelia.system.impl.deploy.DomainManager.listServers()) {
			// Both values must match: a server at the admin IP but on port 6201 is not admin when
			// the admin port is 6200.
			boolean admin = server.getIp().equals(context.getAdminServerIP()) && server.getAdminPort() == context.getAdminServerPort();
			domain.getServers().add(new ServerModel(server.getName(), server.getGroupName(), server.getIp(), server.getAdminPort(), appName, admin));
		}
		return domain;
	}

	/**
	 * @return 当前服务器（名为ServerContext的服务器名者）
	 */
	public ServerModel getCurrentServer() {
		// Rebuilds the whole domain to find one server; the result is null when no server has the
		// context's server name (default localserver).
		return getDomain().getServer(ServerContext.getInstance().getServerName());
	}

	/**
	 * @return 管理服务器是否在运行，同com.peldelia.system.impl.deploy.DomainManager
	 */
	public boolean isAdminServerActive() {
		return com.peldelia.system.impl.deploy.DomainManager.isAdminServerActive();
	}
}
