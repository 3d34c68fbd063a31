package org.apache.catalina.util;

/** The servlet container's version class that AppServerInfo probes for, as a test runs in none. */
public class ServerInfo {
	public static String getServerInfo() {
		return "Apache Tomcat/9.0.85";
	}
}
