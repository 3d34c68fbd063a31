package com.peldelia.ext.runtime.resource.startup;

import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.peldelia.ext.access.ejb.mdb.MDBAsynHelper;
import com.peldelia.ext.runtime.core.RuntimeDefaultHost;

public class ApplicationStartedNotifyListener implements IRuntimeListener {

	public ApplicationStartedNotifyListener() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.allavan.runtime.core.IRuntimeListener#start(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void start(RuntimeEvent envent) {
		// Outside a J2EE environment no waiting message-driven beans are notified.
		if (RuntimeDefaultHost.isJ2eeEnv()) {
			try {
				// Probing by name first means a missing helper class raises a caught
				// ClassNotFoundException before the direct reference below runs.
				Class.forName("com.peldelia.ext.access.ejb.mdb.MDBAsynHelper");
				MDBAsynHelper.notifyWaitingAsynMDB();
			} catch (Exception e) {
				// Ignore
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.allavan.runtime.core.IRuntimeListener#stop(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void stop(RuntimeEvent envent) {
		
	}

}
