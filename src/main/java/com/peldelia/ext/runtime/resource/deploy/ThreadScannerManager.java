/*
 * Maps scanner start and stop onto the static resume and suspend calls of ResourceMonitorRunnable.
 * It keeps no state, so every instance acts through the same static calls.
 */
package com.peldelia.ext.runtime.resource.deploy;

import com.peldelia.ext.system.deploy.contribution.IContributionScanner;
import com.peldelia.runtime.resource.impl.monitor.ResourceMonitorRunnable;

public class ThreadScannerManager implements IContributionScanner {

    /* (non-Javadoc)
     * @see com.peldelia.ext.system.deploy.contribution.IContributionScanner#start()
     */
    public void start() {
        ResourceMonitorRunnable.resume();
    }

    /* (non-Javadoc)
     * @see com.peldelia.ext.system.deploy.contribution.IContributionScanner#stop()
     */
    public void stop() {
        ResourceMonitorRunnable.suspend();
    }

}
