package com.allavan.system;

import com.allavan.system.exception.LifecycleException;

/**
 * 生命周期监听器：接收服务的启动（"start"）、停止（"stop"）事件
 */
public interface ILifecycleListener {

	/**
	 * @param type 事件类型，"start"或"stop"
	 * @param data 事件数据（如ServerContext）
	 */
	void lifecycleEvent(String type, Object data) throws LifecycleException;
}
