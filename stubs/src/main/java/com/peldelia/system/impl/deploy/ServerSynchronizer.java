/*
 * Stand-in for the synchronizer that copies application configuration from a domain's admin
 * server to a managed server (not rebuilt here). With no admin server there is nothing to copy.
 */
package com.peldelia.system.impl.deploy;

public class ServerSynchronizer {

	public static void synchonizingConfig(String appName) {
	}

	public static void synchonizingAtStartup(boolean force) {
	}
}
