/*
 * Keeps deployment records in two static maps: applications by target name and then by application
 * name, and this server's running applications by name. Every method synchronizes on the class,
 * and the models handed out are the stored objects, so changing them changes the records.
 */
package com.peldelia.system.impl.deploy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.allavan.system.TargetEnv;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.application.mbean.ContributionModel;
import com.allavan.system.server.mbean.ServerModel;

/**
 * 部署信息：各部署目标（服务器或组）及本服务器上的应用与构件，保存在内存中
 */
public class DeployInfoManager {

	/**
	 * Keyed by TargetEnv name; findApplication and updateAppStartupStatus use a server's name as
	 * the same key.
	 */
	private static final Map<String, Map<String, ApplicationModel>> targetApps = new HashMap<String, Map<String, ApplicationModel>>();

	/**
	 * Separate from targetApps: updating one never touches the other.
	 */
	private static final Map<String, ApplicationModel> runtimeServerApps = new HashMap<String, ApplicationModel>();

	/**
	 * @return 部署到目标的应用中的构件，没有时为null
	 */
	public static synchronized ContributionModel findContribution(TargetEnv target, String appName, String contributionName) {
		Map<String, ApplicationModel> apps = targetApps.get(target.getName());
		ApplicationModel app = apps == null ? null : apps.get(appName);
		// Null at whichever level is missing: unknown target, unknown application or unknown
		// contribution.
		return app == null ? null : app.getContribution(contributionName);
	}

	/**
	 * 记录部署到目标的应用，同名的被替换
	 */
	public static synchronized void updateApplication(TargetEnv target, ApplicationModel app) {
		Map<String, ApplicationModel> apps = targetApps.get(target.getName());
		// Creates the inner map the first time an application is recorded for a target.
		if (apps == null) {
			apps = new HashMap<String, ApplicationModel>();
			targetApps.put(target.getName(), apps);
		}
		apps.put(app.getName(), app);
	}

	/**
	 * 记录本服务器上运行的应用，同名的被替换
	 */
	public static synchronized void updateRuntimeServerApplication(ApplicationModel app) {
		runtimeServerApps.put(app.getName(), app);
	}

	/**
	 * @param reload 是否重新读取（内存中的记录即为最新，不需重新读取）
	 * @return 本服务器上运行的应用
	 */
	public static synchronized List<ApplicationModel> getRuntimeServerApplications(boolean reload) {
		// Returns a copy, so callers can change the list without touching the map.
		return new ArrayList<ApplicationModel>(runtimeServerApps.values());
	}

	/**
	 * @return 部署到服务器的应用，没有时为null
	 */
	public static synchronized ApplicationModel findApplication(ServerModel server, String appName) {
		Map<String, ApplicationModel> apps = targetApps.get(server.getName());
		return apps == null ? null : apps.get(appName);
	}

	/**
	 * 更新部署到服务器的应用的启动状态，没有该应用时不做任何事
	 */
	public static synchronized void updateAppStartupStatus(String serverName, String appName, boolean started, Date date) {
		Map<String, ApplicationModel> apps = targetApps.get(serverName);
		if (apps != null && apps.get(appName) != null) {
			apps.get(appName).setStarted(started);
		}
	}

	/**
	 * 更新本服务器上运行的应用的启动状态，没有该应用时不做任何事
	 */
	public static synchronized void updateRuntimeServerApplicationStartupStatus(String appName, boolean started, Date date) {
		ApplicationModel app = runtimeServerApps.get(appName);
		if (app != null) {
			app.setStarted(started);
		}
	}

	/**
	 * After clearing, every find returns null and every status update does nothing until records
	 * are added again.
	 */
	public static synchronized void clearCache() {
		targetApps.clear();
		runtimeServerApps.clear();
	}
}
