/*
 * Hands out one shared IServerTypeAware. Its server type is read again from AppServerInfo on each
 * call and becomes "unknown" when detection yields null, while both port getters always return 0.
 */
package com.allavan.internal.system;

import com.peldelia.ext.system.embedded.AppServerInfo;

/**
 * 提供当前应用服务器的IServerTypeAware：类型取自AppServerInfo的探测结果，端口未知
 */
public class ServerTypeAwareManager {

	private static final IServerTypeAware CURRENT = new IServerTypeAware() {
		public String getServerType() {
			String type = AppServerInfo.getInstance().getAppServerType();
			return type == null ? "unknown" : type;
		}

		public int getJndiPort() {
			return 0;
		}

		public int getHttpPort() {
			return 0;
		}
	};

	public static IServerTypeAware getCurrentServerTypeAware() {
		return CURRENT;
	}
}
