/*
 * Stand-in for the admin server's application builder, which packs an application's current
 * contribution versions from the domain repository into an archive for the application server's
 * deploy client (not rebuilt here). Export is refused; there is no operation log to delete.
 */
package com.peldelia.system.impl.helper;

import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.server.mbean.ServerModel;

public class ApplicationBuilder {

	public static ApplicationBuilder getInstance(String serverHome) {
		return new ApplicationBuilder();
	}

	public String exportAppWithCurrentVersion(ServerModel server, ApplicationModel app) {
		throw new UnsupportedOperationException("No domain repository is reachable: " + app.getName());
	}

	public static void deleteWebOprLog(Object session, ServerModel server, String appName) {
	}
}
