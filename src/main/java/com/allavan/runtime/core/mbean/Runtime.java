package com.allavan.runtime.core.mbean;

import com.peldelia.ext.runtime.core.RuntimeManager;

/**
 * Runtime {@link RuntimeMBean}的目标实现类
 * <p>
 */
public class Runtime implements RuntimeMBean {

	/*
	 * (non Javadoc)
	 * 
	 * @see com.allavan.runtime.core.mbean.RuntimeMBean#start()
	 */
	public void start() {

		// This MBean holds no state. start and stop forward to the static RuntimeManager.
		RuntimeManager.start();
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see com.allavan.runtime.core.mbean.RuntimeMBean#stop()
	 */
	public void stop() {
		RuntimeManager.stop();
	}
}
