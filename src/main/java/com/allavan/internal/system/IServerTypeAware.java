package com.allavan.internal.system;

/**
 * 当前所在应用服务器的类型与端口
 */
public interface IServerTypeAware {

	/**
	 * @return 服务器类型，如tomcat、weblogic；探测不到时为"unknown"
	 */
	String getServerType();

	/**
	 * @return 服务器的JNDI端口，未知时为0
	 */
	int getJndiPort();

	/**
	 * @return 服务器的HTTP端口，未知时为0
	 */
	int getHttpPort();
}
