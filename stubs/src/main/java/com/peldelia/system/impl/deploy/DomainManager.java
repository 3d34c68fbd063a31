/*
 * Stand-in for the domain manager of a domain's admin server, which keeps the domain's servers
 * and groups and commands the managed servers (not rebuilt here). This one knows a single-server
 * domain: the current server (ServerContext.getServerName()) at ServerContext's local IP and admin port, no groups,
 * no other server active, no admin server to report to.
 */
package com.peldelia.system.impl.deploy;

import com.allavan.system.ServerContext;
import com.allavan.system.domain.mbean.DomainModel;
import com.allavan.system.group.mbean.GroupModel;
import com.allavan.system.server.mbean.ServerModel;

public class DomainManager {

	private static DomainModel domain;

	public static synchronized void init(boolean reload) {
		if (domain == null || reload) {
			domain = loadDomainByConf(ServerContext.getInstance().getServerHome());
		}
	}

	private static synchronized DomainModel domain() {
		init(false);
		return domain;
	}

	public static DomainModel loadDomainByConf(String home) {
		DomainModel model = new DomainModel();
		ServerContext context = ServerContext.getInstance();
		model.getServers().add(new ServerModel(context.getServerName(), null, context.getLocalIP(), context.getAdminPort()));
		return model;
	}

	public static DomainModel loadDomainByBakConf(String home) {
		return loadDomainByConf(home);
	}

	public static DomainModel loadDomainFromFile(String path) {
		return loadDomainByConf(ServerContext.getInstance().getServerHome());
	}

	public static void domainPersist4ManagedServer(DomainModel model) {
		synchronized (DomainManager.class) {
			domain = model;
		}
	}

	public static void domainPersist4ManagedServer() {
		domainPersist4ManagedServer(domain());
	}

	public static void updateDomain(DomainModel model) {
		domainPersist4ManagedServer(model);
	}

	public static void setAdminServerActive(boolean active) {
		// no admin server to report to: it stays inactive
	}

	public static DomainModel getDomain() {
		return domain();
	}

	public static ServerModel getCurrentServer() {
		return domain().getServers().get(0);
	}

	public static ServerModel getServer(String name) {
		for (ServerModel server : domain().getServers()) {
			if (server.getName().equals(name)) {
				return server;
			}
		}
		return null;
	}

	public static GroupModel getGroup(String name) {
		for (GroupModel group : domain().getGroups()) {
			if (group.getName().equals(name)) {
				return group;
			}
		}
		return null;
	}

	public static ServerModel[] listServers() {
		return domain().getServers().toArray(new ServerModel[0]);
	}

	public static GroupModel[] listGroups() {
		return domain().getGroups().toArray(new GroupModel[0]);
	}

	public static ServerModel[] listStandAloneServers() {
		return listServers();
	}

	public static boolean isAdminServerActive() {
		return false;
	}

	public static boolean isCurrentServer(ServerModel server) {
		return server != null && server.getName().equals(getCurrentServer().getName());
	}

	public static boolean isActiveServer(String name) {
		return name.equals(getCurrentServer().getName());
	}

	public static com.allavan.system.TargetEnv getTarget(String name, boolean isGroup) {
		return isGroup ? getGroup(name) : getServer(name);
	}
}
