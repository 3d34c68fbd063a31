/*
 * Stand-in for the domain manager of a domain's admin server, which keeps the domain's servers
 * and groups and commands the managed servers (not rebuilt here). This one reads the domain file
 * (<home>/domain/domain.xml): <server name ip adminPort/> elements under <domain>, standalone, or
 * inside <group name> for a group's members. A file that lists no server gives this server alone
 * (ServerContext's server name, local IP and admin port). The current server is the one named
 * ServerContext.getServerName(); no other server is known to be active, no admin server to report to.
 */
package com.peldelia.system.impl.deploy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.allavan.system.ServerContext;
import com.allavan.system.domain.mbean.DomainModel;
import com.allavan.system.group.mbean.GroupModel;
import com.allavan.system.server.mbean.ServerModel;
import com.allavan.system.utility.XmlUtil;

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
		return loadDomainFromFile(new File(home, "domain/domain.xml").getPath());
	}

	public static DomainModel loadDomainByBakConf(String home) {
		return loadDomainByConf(home);
	}

	/**
	 * @throws IllegalStateException when the file is missing or cannot be read
	 */
	public static DomainModel loadDomainFromFile(String path) {
		DomainModel model = new DomainModel();
		try {
			Element root = XmlUtil.parseFile(path).getDocumentElement();
			addServers(model, root, null);
			NodeList groups = XmlUtil.findNodes(root, "group");
			for (int i = 0; i < groups.getLength(); i++) {
				Element element = (Element) groups.item(i);
				GroupModel group = new GroupModel(element.getAttribute("name"));
				model.getGroups().add(group);
				addServers(model, element, group);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the domain file " + path, e);
		}
		if (model.getServers().isEmpty()) {
			ServerContext context = ServerContext.getInstance();
			model.getServers().add(new ServerModel(context.getServerName(), null, context.getLocalIP(), context.getAdminPort()));
		}
		return model;
	}

	/**
	 * Adds the <server> children of parent to the domain's servers, and to the group's when parent is a group.
	 */
	private static void addServers(DomainModel model, Element parent, GroupModel group) throws Exception {
		NodeList nodes = XmlUtil.findNodes(parent, "server");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			ServerModel server = new ServerModel(element.getAttribute("name"), group == null ? null : group.getName(),
					element.getAttribute("ip"), Integer.parseInt(element.getAttribute("adminPort")));
			model.getServers().add(server);
			if (group != null) {
				group.getServers().add(server);
			}
		}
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
		return getServer(ServerContext.getInstance().getServerName());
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
		List<ServerModel> servers = new ArrayList<ServerModel>();
		for (ServerModel server : domain().getServers()) {
			if (server.getGroupName() == null) {
				servers.add(server);
			}
		}
		return servers.toArray(new ServerModel[0]);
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
