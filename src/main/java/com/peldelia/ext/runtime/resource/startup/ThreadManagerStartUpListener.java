/*
 * Registers a new ThreadScannerManager as the contribution scanner for the current application at
 * runtime start; stop does nothing, so the scanner stays registered.
 */
package com.peldelia.ext.runtime.resource.startup;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.peldelia.ext.runtime.resource.deploy.ThreadScannerManager;
import com.peldelia.ext.system.deploy.contribution.ContributionLoaderManager;

/**
 * 注册“插件”扫描器的启动侦听器。
 *
 */
public class ThreadManagerStartUpListener implements IRuntimeListener {

	public ThreadManagerStartUpListener() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.allavan.runtime.core.IRuntimeListener#start(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void start(RuntimeEvent envent) {
		// The application name from ApplicationContext is the key for the registration with
		// ContributionLoaderManager.
		String appName = ApplicationContext.getInstance().getAppName();
		// 注册
		ContributionLoaderManager.registerContributionScanner(appName, new ThreadScannerManager());
	}
	/* (non-Javadoc)
	 * @see com.allavan.runtime.core.IRuntimeListener#stop(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void stop(RuntimeEvent envent) {
		// Nothing todo.
	}


}
