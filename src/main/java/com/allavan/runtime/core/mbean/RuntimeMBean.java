package com.allavan.runtime.core.mbean;

/**
 * Runtime管理MBean接口定义
 */
public interface RuntimeMBean {

	/**
	 * 启动<code>Runtime</code>
	 */
	public void start();

	/**
	 * 终止<code>Runtime</code>
	 */
	public void stop();

}
