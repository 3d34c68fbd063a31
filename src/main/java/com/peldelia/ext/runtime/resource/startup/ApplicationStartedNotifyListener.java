/*
 * Marks an application as started or stopped on runtime start and stop events, and acts only in a
 * J2EE environment. Start records the running status and then wakes waiting asynchronous MDBs;
 * stop clears all of the application's resources and then records it as stopped.
 */
package com.peldelia.ext.runtime.resource.startup;

import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.system.ServerContext;
import com.peldelia.ext.access.ejb.mdb.MDBAsynHelper;
import com.peldelia.ext.runtime.core.RuntimeDefaultHost;
import com.peldelia.ext.system.deploy.ExfResourceDeployHelper;
import com.peldelia.ext.system.helper.ApplicationHelper;

/**
 * 容器启动完成后，由此类负责最后的相关接口调用，并标记容器已经启动完成
 */
public class ApplicationStartedNotifyListener implements IRuntimeListener {

    public void start(RuntimeEvent envent) {
        if (RuntimeDefaultHost.isJ2eeEnv()) {
            //通知应用已经启动
            String appName = envent.getApplicationContext().getAppName();
            // An embedded server is recorded under "default" instead of the context's name; stop
            // applies the same rule, so both update one entry.
            if (ServerContext.getInstance().isEmbedded()) {
                appName = "default";
            }
            ApplicationHelper.updateAppStatus(appName, true);

            try {
                // If the MDB helper class cannot be loaded or its notification throws, start
                // returns quietly, with the status already set.
                Class.forName("com.peldelia.ext.access.ejb.mdb.MDBAsynHelper");
                MDBAsynHelper.notifyWaitingAsynMDB();
            }
            catch (Exception ex) {
                return;
            }
            
        }
    }

    public void stop(RuntimeEvent envent) {
        if (RuntimeDefaultHost.isJ2eeEnv()) {
            String appName = envent.getApplicationContext().getAppName();
            if (ServerContext.getInstance().isEmbedded()) {
                appName = "default";
            }
        
            //清除该应用的全部资源
            ExfResourceDeployHelper.clearAll(appName);
            
            ApplicationHelper.updateAppStatus(appName, false);
        }
    }

}
