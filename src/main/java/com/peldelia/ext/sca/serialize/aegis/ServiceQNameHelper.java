package com.peldelia.ext.sca.serialize.aegis;

/**
 * 服务的目标命名空间。
 */
public class ServiceQNameHelper {
	public static String getTargetNameSpace(String serviceName) {
		return "http://" + serviceName;
	}
}
