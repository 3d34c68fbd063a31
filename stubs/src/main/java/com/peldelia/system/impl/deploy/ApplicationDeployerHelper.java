/*
 * Stand-in for the deployer of whole applications into an application server through its deploy
 * client (Tomcat, JBoss, WebLogic, WebSphere; not rebuilt here). No application is deployed; a
 * deploy or undeploy is refused.
 */
package com.peldelia.system.impl.deploy;

public class ApplicationDeployerHelper {

	private static UnsupportedOperationException refused(String appName) {
		return new UnsupportedOperationException("No application server deploy client is reachable: " + appName);
	}

	public static boolean searchApp(String appName) {
		return false;
	}

	public static void deployApp(String appName, String appZipPath) {
		throw refused(appName);
	}

	public static void deployAppOffline(String appName, String appZipPath) {
		throw refused(appName);
	}

	public static void undeployApp(String appName) {
		throw refused(appName);
	}

	public static void undeployAppOffline(String appName) {
		throw refused(appName);
	}

	public static void synchronizeEarRepository(String appName) {
		throw refused(appName);
	}
}
