package com.peldelia.ext.runtime.core;

import com.peldelia.runtime.core.impl.RuntimeListenerManagerImpl;

/**
 * 运行态监听器管理器，启动系统时会加载运行期监听器服务
 * @see #startListener()
 * @see #stopListener()
 */
public interface IRuntimeListenerManager {

	/**
	 * This shared instance is created when the interface is first loaded; RuntimeManager starts
	 * and stops listeners through it.
	 */
	public static IRuntimeListenerManager INSTANCE = new RuntimeListenerManagerImpl();
	
	/**
	 * start all runtime listener.
	 */
	public void startListener();

	/**
	 * stop all runtime listener.
	 */
	public void stopListener();

}
