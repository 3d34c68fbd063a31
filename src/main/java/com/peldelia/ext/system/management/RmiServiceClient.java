/*
 * Looks up an RMI URL and casts the result to the requested type.
 */
package com.peldelia.ext.system.management;

import java.rmi.Naming;

/**
 * RMI客户端：按rmi://host:port/name形式的URL取得远程对象
 */
public class RmiServiceClient {

	public static <T> T getRemoteObject(String url, Class<T> type) throws Exception {
		return type.cast(Naming.lookup(url));
	}
}
