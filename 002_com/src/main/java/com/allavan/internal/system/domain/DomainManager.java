package com.allavan.internal.system.domain;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.system.ServerContext;

/**
 * 域管理：本运行期自成一个域，其中只有当前服务器（取自ServerContext的IP与管理端口、当前应用名）。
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
		domain.getServers().add(new ServerModel(context.getLocalIP() + ":" + context.getAdminPort(),
				context.getLocalIP(), context.getAdminPort(), appName, true));
		return domain;
	}

	/**
	 * @return 当前服务器
	 */
	public ServerModel getCurrentServer() {
		return getDomain().getServers().get(0);
	}

	/**
	 * 单服务器域中当前服务器即管理服务器，不另有管理服务器可连
	 */
	public boolean isAdminServerActive() {
		return false;
	}
}
