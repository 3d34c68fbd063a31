/*
 * Process-wide registry of extension resource deployers per application name, kept in a static map
 * whose every access is synchronized on the class. Deployers are listed in registration order as
 * an array copy, which is empty for an unknown application. Registering the same deployer twice
 * lists it twice.
 */
package com.allavan.system.deploy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按应用登记的扩展资源部署器，按登记顺序列出
 */
public class ExfResourceDeployerMananger {

	private static final Map<String, List<IExfResourceDeployer>> deployers = new HashMap<String, List<IExfResourceDeployer>>();

	public static synchronized void registerDeployer(String appName, IExfResourceDeployer deployer) {
		List<IExfResourceDeployer> list = deployers.get(appName);
		if (list == null) {
			list = new ArrayList<IExfResourceDeployer>();
			deployers.put(appName, list);
		}
		list.add(deployer);
	}

	public static synchronized IExfResourceDeployer[] listDeployers(String appName) {
		List<IExfResourceDeployer> list = deployers.get(appName);
		return list == null ? new IExfResourceDeployer[0] : list.toArray(new IExfResourceDeployer[list.size()]);
	}

	public static synchronized void clearAllDeployers(String appName) {
		deployers.remove(appName);
	}
}
