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
}
