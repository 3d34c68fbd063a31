/*
 * Picks one service endpoint from a list by service name, optional type and lowest order value.
 */
package com.peldelia.access.client.impl;

import com.allavan.access.client.mbean.ServiceEndpoint;

import java.util.List;

/**
 * 客户端选择服务终点的助手
 */
public class ClientHelper {

	/**
	 * 在终点列表中选出服务名称相同、类型相同（type为null时不限）且优先级数值最小的终点
	 * 
	 * @return null 表示没有可用的服务终点
	 */
	public static ServiceEndpoint getServiceEndpoint(String serviceName, String type, List<ServiceEndpoint> endpoints) {
		ServiceEndpoint selected = null;
		if (endpoints == null) {
			return null;
		}
		for (ServiceEndpoint endpoint : endpoints) {
			if (serviceName != null && serviceName.equals(endpoint.getServiceName())
					&& (type == null || type.equals(endpoint.getType()))
					&& (selected == null || endpoint.getOrder() < selected.getOrder())) {
				selected = endpoint;
			}
		}
		return selected;
	}
}
