package com.peldelia.ext.runtime.resource.startup;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.resource.ContributionMetaData;
import com.peldelia.ext.runtime.resource.pool.IModelPool;
import com.peldelia.runtime.resource.impl.ApplicationResourceLoaderManager;
import com.peldelia.runtime.resource.impl.ContributionListenerManager;
import com.peldelia.runtime.resource.impl.monitor.ContributionDirScanImpl;
import com.peldelia.runtime.resource.impl.monitor.IResourceCache;
import com.peldelia.runtime.resource.impl.registry.ContributionMetaDataRegistry;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class ResourceLoaderStartUpListener implements IRuntimeListener {

	public ResourceLoaderStartUpListener() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.allavan.runtime.core.IRuntimeListener#start(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void start(RuntimeEvent envent) {
		String sysDir = ApplicationContext.getInstance().getApplicationSystemWorkingPath();
		String userDir = ApplicationContext.getInstance().getApplicationUserWorkingPath();
		// Loads resources from both the system and user working directories.
		ApplicationResourceLoaderManager.loadApplicationResource(new File(sysDir), new File(userDir), true);
	}

	/* (non-Javadoc)
	 * @see com.allavan.runtime.core.IRuntimeListener#stop(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void stop(RuntimeEvent envent) {
		// Model pool and resource cache are cleared before unload events fire.
		IModelPool.INSTANCE.clear();
		IResourceCache.INSTANCE.clear();
		Map<String, ContributionMetaData> metaDatas = ContributionMetaDataRegistry.getInstance().getContributionMetaDatas();
		Set<String> paths = metaDatas.keySet();
		// One unload event is fired for each contribution path in the metadata registry.
		for(String path : paths){
			ContributionListenerManager.fireUnLoad(path);
		}
		// Scan state is cleared last, after all unload events.
		ContributionDirScanImpl.clear();
	}

}
