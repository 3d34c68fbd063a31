/*
 * Contract for one call's data context: a name and a type, a root object whose properties are read
 * and written by name through get and set, and a slot for an engine logger holder.
 */
package com.allavan.data.datacontext;

/**
 * 数据上下文：一次调用（页面流、业务逻辑、服务等）的数据根对象，以及挂在其上的引擎日志记录器
 */
public interface IDataContext {

	/**
	 * @return 上下文名称，如服务的QName
	 */
	public String getName();

	/**
	 * @return 上下文类型，如"_service"
	 */
	public String getType();

	public Object getRootObject();

	/**
	 * @return 此上下文缓存的引擎日志记录器（EngineLoggerHolder），没有时为null
	 */
	public Object getEngineLoggerHolder();

	public void setEngineLoggerHolder(Object engineLoggerHolder);

	public void setRootObject(Object rootObject);

	/**
	 * @param name 根对象上的属性名，可嵌套，如"order.amount"
	 * @return 属性值，根对象为null时为null
	 */
	public Object get(String name);

	public void set(String name, Object value);
}
