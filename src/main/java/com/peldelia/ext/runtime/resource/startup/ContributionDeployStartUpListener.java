/*
 * Registers a new ContributionDeploy as the contribution loader for the current application when
 * the runtime starts; stop does nothing, so the registration stays in place after shutdown of this
 * listener.
 */
package com.peldelia.ext.runtime.resource.startup;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.peldelia.ext.runtime.resource.deploy.ContributionDeploy;
import com.peldelia.ext.system.deploy.contribution.ContributionLoaderManager;

public class ContributionDeployStartUpListener implements IRuntimeListener {

	public ContributionDeployStartUpListener() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.allavan.runtime.core.IRuntimeListener#start(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void start(RuntimeEvent envent) {
		// The application name from the shared ApplicationContext is the key the loader is
		// registered under with ContributionLoaderManager.
		String appName = ApplicationContext.getInstance().getAppName();
		// 注册
		ContributionLoaderManager.registerContributionLoader(appName, new ContributionDeploy());
	}
	/* (non-Javadoc)
	 * @see com.allavan.runtime.core.IRuntimeListener#stop(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void stop(RuntimeEvent envent) {
		// Nothing todo.
	}


}
