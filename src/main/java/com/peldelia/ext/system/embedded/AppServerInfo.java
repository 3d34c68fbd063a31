/*
 * Detects once, at class load, which application server hosts the JVM and records its type and
 * major/minor version in one shared instance. The static initializer runs init, which tries probes
 * in a fixed order and stops at the first that returns. The order is a WebSphere install property,
 * WebLogic and JBoss version classes via reflection, Tomcat's server-info class, then the
 * catalina.home property. Each probe swallows its own exceptions, so a missing class just moves on
 * to the next one. If none matches, the type stays null and both version numbers stay 0.
 */
package com.peldelia.ext.system.embedded;

import com.allavan.system.utility.StringUtil;

import java.lang.reflect.Method;

/**
 * 获取应用服务器类型和版本，目前支持：<br>
 *   Jboss<br>
 *   Weblogic<br>
 *   Websphere<br>
 *   Tomcat<br>
 *
 */
public class AppServerInfo {

	public static String TOMCAT = "tomcat";
	public static String JBOSS = "jboss";
	public static String WEBLOGIC = "weblogic";
	public static String WEBSPHERE = "websphere";

	/**
	 * Must appear above the static block: static initializers run in text order, so init would
	 * otherwise write to a null instance.
	 */
	private static AppServerInfo instance = new AppServerInfo();

	static {
		init();
	}

	private static void init() {
		try {
			String wasdir = System.getProperty("was.install.root");
			if (wasdir != null && !"".equals(wasdir.trim())) {
				instance.setAppServerType(WEBSPHERE);
				// The version is fixed at 6.1 whenever was.install.root is non-blank; no version
				// is read from the server.
				instance.setAppServerMajor(6);
				instance.setAppServerMinor(1);

				return;
			}
		} catch (Exception e) {
		}

		try {
			Class weblogicInfo = Class
					.forName("weblogic.common.internal.VersionInfo");
			Method theOne = weblogicInfo.getMethod("theOne", null);
			Method getMajor = weblogicInfo.getMethod("getMajor", null);
			Method getMinor = weblogicInfo.getMethod("getMinor", null);

			Object weblogic = theOne.invoke(null, null);
			instance.setAppServerType(WEBLOGIC);
			instance.setAppServerMajor((Integer) getMajor
					.invoke(weblogic, null));
			instance
					.setAppServerMinor((Integer) getMinor
							.invoke(weblogic, null));

			return;
		} catch (Exception e) {
		}

		try {
			Class jbossInfo = Class.forName("org.jboss.Version");
			Method getInstance = jbossInfo.getMethod("getInstance", null);
			Method getMajor = jbossInfo.getMethod("getMajor", null);
			Method getMinor = jbossInfo.getMethod("getMinor", null);

			Object jboss = getInstance.invoke(null, null);
			instance.setAppServerType(JBOSS);
			instance.setAppServerMajor((Integer) getMajor.invoke(jboss, null));
			instance.setAppServerMinor((Integer) getMinor.invoke(jboss, null));

			return;
		} catch (Exception e) {
		}

		try {
			Class tomcatInfo = Class.forName("org.apache.catalina.util.ServerInfo");
			Method getServerInfo = tomcatInfo
					.getMethod("getServerInfo", null);

			String info = (String) getServerInfo.invoke(null, null);
			instance.setAppServerType(TOMCAT);
			// The text after the first '/' is split on dots, so "Name/8.5.1" gives major 8 and
			// minor 5. With no '/', or one at index 0, the type is set but both versions stay 0. A
			// non-numeric part throws, leaving the type as TOMCAT and falling through to the
			// catalina.home probe.
			int pos = info.indexOf('/');
			if (pos > 0) {
				String version = info.substring(pos + 1);
				String[] v = version.split("\\.");
				if (v.length > 0) {
					instance.setAppServerMajor(Integer.parseInt(v[0]));
				}
				if (v.length > 1) {
					instance.setAppServerMinor(Integer.parseInt(v[1]));
				}
			}
			return;
		} catch (Exception e) {
		}
		
		try {
			String tomcatdir = System.getProperty("catalina.home");
			if (tomcatdir != null && !"".equals(tomcatdir.trim())) {
				instance.setAppServerType(TOMCAT);
				// This fallback fixes the version at 5.5 when only catalina.home is set.
				instance.setAppServerMajor(5);
				instance.setAppServerMinor(5);
				return;
			}
		} catch (Exception e) {
		}
	}

	public static AppServerInfo getInstance() {
		return instance;
	}

	public String getAppServerInfo() {
		return StringUtil.concat(new Object[] { appServerType, " ", getAppServerVersion() });
	}

	public String getAppServerVersion() {
		return StringUtil.concat(new Object[] { appServerMajor, ".", appServerMinor });
	}

	public void setAppServerType(String appServerType) {
		this.appServerType = appServerType;
	}

	public String getAppServerType() {
		return appServerType;
	}

	public int getAppServerMajor() {
		return appServerMajor;
	}

	public void setAppServerMajor(int appServerMajor) {
		this.appServerMajor = appServerMajor;
	}

	public int getAppServerMinor() {
		return appServerMinor;
	}

	public void setAppServerMinor(int appServerMinor) {
		this.appServerMinor = appServerMinor;
	}

	private String appServerType;
	private int appServerMajor;
	private int appServerMinor;
}
