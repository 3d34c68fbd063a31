/*
 * Holds the service endpoint list for a configuration root and returns the live list itself, so
 * endpoints are added or removed through the getter.
 */
package com.peldelia.ext.access.client;

import com.allavan.access.client.mbean.ServiceEndpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务终点注册信息的持有对象，对应uddi-config.xml的根元素
 */
public class ServiceEndpointsConfig {

	private List<ServiceEndpoint> servicepoints = new ArrayList<ServiceEndpoint>();

	/**
	 * @return 全部服务终点，不为null
	 */
	public List<ServiceEndpoint> getServicepoints() {
		if (servicepoints == null) {
			servicepoints = new ArrayList<ServiceEndpoint>();
		}
		return servicepoints;
	}
}
