/*
 * Stand-in for the deploy client of an outside application server (deploying to other
 * application servers is not rebuilt here); only the call this code makes. A client knows no
 * ports of its server, so the start-up port check has nothing to probe.
 */
package com.peldelia.system.impl.deploy.client;

import java.util.Map;

public class DeployClient {

	/**
	 * @return the application server's ports by name; none known here
	 */
	public Map<String, Integer> findAppServerPorts() throws Exception {
		return null;
	}
}
