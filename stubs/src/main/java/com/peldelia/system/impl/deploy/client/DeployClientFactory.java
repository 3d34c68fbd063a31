/*
 * Stand-in for the factory of deploy clients of outside application servers (not rebuilt here):
 * a TomcatClient for "tomcat", a JBossClient for "jboss", a plain DeployClient otherwise.
 */
package com.peldelia.system.impl.deploy.client;

public class DeployClientFactory {

	public static DeployClient getDeployClient(String serverType) {
		return getDeployClient(serverType, true);
	}

	public static DeployClient getDeployClient(String serverType, boolean cached) {
		if ("tomcat".equals(serverType)) {
			return new TomcatClient();
		} else if ("jboss".equals(serverType)) {
			return new JBossClient();
		}
		return new DeployClient();
	}
}
