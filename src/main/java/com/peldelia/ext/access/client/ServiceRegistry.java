/*
 * Defines the contract for a directory of service endpoints: subclasses supply registration,
 * update, removal by service name, listing, lookup by global id and choice of a callable endpoint
 * by name and type.
 */
package com.peldelia.ext.access.client;

import com.allavan.access.client.mbean.ServiceEndpoint;

import java.util.List;

/**
 * 服务终点的目录注册：注册、更新、注销与查找服务终点
 */
public abstract class ServiceRegistry {

	public abstract void registerService(ServiceEndpoint service) throws Throwable;

	public abstract void updateService(ServiceEndpoint service) throws Throwable;

	/**
	 * 根据服务名称和终点类型，获取下一个能够调用的服务
	 * 
	 * @return null 表示没有可用的服务终点
	 */
	public abstract ServiceEndpoint getServiceContext(String serviceName, String type);

	public abstract void unRegisterService(String serviceName);

	public abstract List<ServiceEndpoint> getAllRegisterService() throws Throwable;

	public abstract ServiceEndpoint getRegisterService(String globalId) throws Throwable;

	/**
	 * 服务终点在目录中的名称：即其服务名称
	 */
	protected String getServiceQName(ServiceEndpoint service) {
		// Protected and not final, so a subclass can change the naming rule; a null service throws
		// NullPointerException here.
		return service.getServiceName();
	}
}
