/*
 * Stand-in for the application manager of a domain's admin server, which creates, deletes and
 * tracks applications on the domain's servers and groups (not rebuilt here). This one keeps the
 * applications of this server in memory, starting with the embedded application "default"; it
 * knows no workflow applications and allows every action.
 */
package com.peldelia.system.impl.deploy;

import java.util.LinkedHashMap;
import java.util.Map;

import com.allavan.system.TargetEnv;
import com.allavan.system.application.mbean.AppDataSourceModel;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.server.mbean.ServerModel;

public class ApplicationManager {

	private static final Map<String, ApplicationModel> apps = new LinkedHashMap<String, ApplicationModel>();

	static {
		apps.put("default", new ApplicationModel("default"));
	}

	public static synchronized ApplicationModel[] listApplications(boolean withSystem) {
		return apps.values().toArray(new ApplicationModel[0]);
	}

	public static ApplicationModel[] listApplications(TargetEnv target, boolean withSystem) {
		return listApplications(withSystem);
	}

	public static synchronized ApplicationModel findApplication(String appName) {
		return apps.get(appName);
	}

	public static ApplicationModel findApplication(TargetEnv target, String appName) {
		return findApplication(appName);
	}

	public static ApplicationModel[] listWFApplications(boolean withSystem) {
		return new ApplicationModel[0];
	}

	public static ApplicationModel[] listWFApplications(TargetEnv target, boolean withSystem) {
		return new ApplicationModel[0];
	}

	public static synchronized void createSystemApplication(String appName, String[] options) {
		apps.put(appName, new ApplicationModel(appName));
	}

	public static void createApplication(ServerModel server, String appName, boolean useDefaultDS, String[] options) {
		createSystemApplication(appName, options);
	}

	public static void createApplication(ServerModel server, String appName, AppDataSourceModel datasource, String[] options) {
		createSystemApplication(appName, options);
	}

	public static synchronized void deleteApplication(ServerModel server, String appName) {
		apps.remove(appName);
	}

	public static void updateAppDeployStatus(ServerModel server, String appName, int status) {
	}

	public static void validateAction(ServerModel server, ApplicationModel app, int action) {
	}
}
