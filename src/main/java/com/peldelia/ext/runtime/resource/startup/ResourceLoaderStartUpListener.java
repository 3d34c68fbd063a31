/*
 * Loads application resources at start and registers four management MBeans on the local MBean
 * server, then tears both down at stop. Start reads the system and user working paths, loads
 * resources from both, and registers each MBean under an object name built from the application's
 * name, first removing any bean already registered under that name. Stop clears the model pool and
 * resource cache, fires an unload event for each registered contribution path, empties the
 * metadata registry and URI cache, unregisters the same four names, and clears the directory scan
 * state.
 */
package com.peldelia.ext.runtime.resource.startup;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.metadata.mbean.ApplicationMetaDataManager;
import com.allavan.runtime.metadata.mbean.ApplicationMetaDataManagerMBean;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.runtime.resource.mbean.ResourceLoad;
import com.allavan.runtime.resource.mbean.ResourceUpdate;
import com.allavan.system.management.ObjectNameFactory;
import com.peldelia.ext.runtime.resource.ModelURICacher;
import com.peldelia.ext.runtime.resource.pool.IModelPool;
import com.peldelia.ext.system.management.LocalMBeanServerFactory;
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
		// These four names must match the ones unregistered in stop, or beans would be left
		// registered after a stop.
		registerMBean("ContributionMetaDataManagerMBean", new com.allavan.runtime.resource.mbean.ContributionMetaDataManager());
		registerMBean("ResourceLoadMBean", new ResourceLoad());
		registerMBean("ResourceUpdateMBean", new ResourceUpdate());
		registerMBean(ApplicationMetaDataManagerMBean.MBEAN_NAME, new ApplicationMetaDataManager());
	}

	/**
	 * 在本地MBeanServer上注册本应用的MBean，已注册的先注销
	 */
	private static void registerMBean(String name, Object mbean) {
		try {
			// Removing any existing bean first lets a repeated start register again instead of
			// failing on a name that is already taken.
			unregisterMBean(name);
			LocalMBeanServerFactory.getLocalMBeanServer().registerMBean(mbean,
					ObjectNameFactory.buildObjectName("management", ApplicationContext.getInstance().getAppName(), name));
		} catch (Exception e) {
			// Any failure is rethrown unchecked, so start stops at the first MBean that cannot be
			// registered.
			throw new IllegalStateException("Register MBean " + name + " error.", e);
		}
	}

	private static void unregisterMBean(String name) throws Exception {
		// Built the same way as in registerMBean, so a given name resolves to the same object name
		// in both methods.
		javax.management.ObjectName objectName = ObjectNameFactory.buildObjectName("management", ApplicationContext.getInstance().getAppName(), name);
		// The check makes unregistering a name that was never registered a no-op.
		if (LocalMBeanServerFactory.getLocalMBeanServer().isRegistered(objectName)) {
			LocalMBeanServerFactory.getLocalMBeanServer().unregisterMBean(objectName);
		}
	}

	/* (non-Javadoc)
	 * @see com.allavan.runtime.core.IRuntimeListener#stop(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void stop(RuntimeEvent envent) {
		// Model pool and resource cache are cleared before unload events fire.
		IModelPool.INSTANCE.clear();
		IResourceCache.INSTANCE.clear();
		Map<String, ContributionMetaData> metaDatas = ContributionMetaDataRegistry.getInstance().getContributionMetaDatas();
		// The paths are iterated here, before the registry map is cleared below.
		Set<String> paths = metaDatas.keySet();
		// One unload event is fired for each contribution path in the metadata registry.
		for(String path : paths){
			ContributionListenerManager.fireUnLoad(path);
		}
		// Dropped so that a restart reads each MANIFEST.MF again and looks each model URI up anew.
		metaDatas.clear();
		ModelURICacher.forceClear();
		try {
			unregisterMBean("ContributionMetaDataManagerMBean");
			unregisterMBean("ResourceLoadMBean");
			unregisterMBean("ResourceUpdateMBean");
			unregisterMBean(ApplicationMetaDataManagerMBean.MBEAN_NAME);
		} catch (Exception e) {
			// The first failing unregistration skips the remaining ones and the scan-state clear
			// that follows.
			throw new IllegalStateException("Unregister MBean error.", e);
		}
		// Scan state is cleared last, after all unload events.
		ContributionDirScanImpl.clear();
	}

}
