/*
 * Starts a daemon thread running ResourceMonitorRunnable over the user working directory when
 * RuntimeHelper holds a positive hot update interval. On stop it asks the runnable to stop and
 * waits for the scan to finish. The interval must already be stored in RuntimeHelper when start
 * runs.
 */
package com.peldelia.ext.runtime.resource.startup;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.runtime.resource.RuntimeHelper;
import com.peldelia.runtime.resource.impl.monitor.ResourceMonitorRunnable;

import java.io.File;

public class ResourceMonitorStartUpListener implements IRuntimeListener {
	/**
	 * Set only when start launches a thread, so stop never calls stop on a null runnable.
	 */
	private boolean isStarted = false;
	private File userDir = null;
	private ResourceMonitorRunnable runnbale = null;
	private static Logger logger = TraceLoggerFactory.getLogger(ResourceMonitorStartUpListener.class);

	public ResourceMonitorStartUpListener() {
		super();
		// The default constructor fixes the directory from ApplicationContext at construction
		// time, not at start.
		userDir = new File(ApplicationContext.getInstance().getApplicationUserWorkingPath());
	}
	public ResourceMonitorStartUpListener(File userDir){
		this.userDir = userDir;
	}

	/* (non-Javadoc)
	 * @see com.allavan.runtime.core.IRuntimeListener#start(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void start(RuntimeEvent envent) {
		int interval = RuntimeHelper.getHotUpdateInterval();
		if (interval > 0){
			isStarted = true;
			runnbale = new ResourceMonitorRunnable(userDir);
			Thread thread = new Thread(runnbale);
			thread.setDaemon(true);
			thread.start();
			if (logger.isTraceEnabled()){
				logger.trace("The monitor thread is starting... ");
			}
		}else{
			if (logger.isTraceEnabled()){
				logger.trace("The monitor thread isn't start since the interval is " + interval );
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.allavan.runtime.core.IRuntimeListener#stop(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void stop(RuntimeEvent envent) {
		if (isStarted){
			runnbale.stop();
			
			// Polls the static scan-finished flag up to five times, one second apart, so stop
			// blocks for at most about five seconds and then returns even if scanning goes on.
			for (int i=0;i<5;i++){
				if (ResourceMonitorRunnable.isScanFinish()){
					break;
				}else{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// ignore.
					}
				}
			}
		}
	}

}
