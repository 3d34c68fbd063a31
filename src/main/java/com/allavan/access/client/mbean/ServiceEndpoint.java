/*
 * Plain data holder for one service endpoint. copy overwrites every field except globalId from
 * another endpoint, so an existing entry keeps its identity while taking new content. clone
 * returns a field-by-field duplicate that includes globalId.
 */
package com.allavan.access.client.mbean;

/**
 * 服务终点：某逻辑应用上一个服务的一种调用方式（类型、协议、地址）及其优先级
 */
public class ServiceEndpoint implements Cloneable {

	private String globalId;

	private String serviceName;

	private String type;

	private String appName;

	private String protrol;

	private String address;

	private int order;

	/**
	 * 口令等保密信息，保存时加密
	 */
	private String extension4;

	public String getGlobalId() {
		return globalId;
	}

	public void setGlobalId(String globalId) {
		this.globalId = globalId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getProtrol() {
		return protrol;
	}

	public void setProtrol(String protrol) {
		this.protrol = protrol;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getExtension4() {
		return extension4;
	}

	public void setExtension4(String extension4) {
		this.extension4 = extension4;
	}

	/**
	 * 复制另一终点除全局标识外的全部信息
	 */
	public void copy(ServiceEndpoint other) {
		// Reads the other endpoint's fields directly, so a null argument throws
		// NullPointerException on this first line, before anything is changed.
		this.serviceName = other.serviceName;
		this.type = other.type;
		this.appName = other.appName;
		this.protrol = other.protrol;
		this.address = other.address;
		this.order = other.order;
		this.extension4 = other.extension4;
	}

	@Override
	public Object clone() {
		try {
			// Object.clone makes a shallow copy; since all fields are Strings or an int, the copy
			// shares no mutable state. The catch cannot trigger, because the class implements
			// Cloneable.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
