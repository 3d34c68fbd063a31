/*
 * Process-wide registry of deploy checkers keyed by application name, held in a static map guarded
 * by the class lock of each synchronized method. Each application's checkers are kept in
 * registration order. listChecker hands out an array copy, so callers can iterate it while other
 * threads register or clear checkers.
 */
package com.allavan.system.deploy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按应用登记的扩展资源部署检测器，按登记顺序列出
 */
public class ExfResourceDeployCheckerManager {

	private static final Map<String, List<IExfResourceDeployChecker>> checkers = new HashMap<String, List<IExfResourceDeployChecker>>();

	public static synchronized void registerChecker(String appName, IExfResourceDeployChecker checker) {
		List<IExfResourceDeployChecker> list = checkers.get(appName);
		if (list == null) {
			list = new ArrayList<IExfResourceDeployChecker>();
			checkers.put(appName, list);
		}
		list.add(checker);
	}

	public static synchronized IExfResourceDeployChecker[] listChecker(String appName) {
		List<IExfResourceDeployChecker> list = checkers.get(appName);
		// An unregistered application gives an empty array, never null.
		return list == null ? new IExfResourceDeployChecker[0] : list.toArray(new IExfResourceDeployChecker[list.size()]);
	}

	public static synchronized boolean hasCheckers(String appName) {
		List<IExfResourceDeployChecker> list = checkers.get(appName);
		return list != null && !list.isEmpty();
	}

	public static synchronized void clearAllCheckers(String appName) {
		checkers.remove(appName);
	}
}
