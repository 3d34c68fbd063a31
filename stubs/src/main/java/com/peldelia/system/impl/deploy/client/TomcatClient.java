/*
 * Stand-in for the Tomcat deploy client (not rebuilt here): it deploys nothing, so it leaves no
 * application directories to clean.
 */
package com.peldelia.system.impl.deploy.client;

public class TomcatClient extends DeployClient {

	public void cleanCorpseAppDirs() {
	}
}
