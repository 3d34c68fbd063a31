package com.peldelia.ext.das.common;

import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;

/**
 * ClassName: DASCommonStartupListener<br>
 * Function: DasCommon of DasExtended deal something in System startup.
 * 
 */
public class DASCommonStartupListener implements IRuntimeListener {

    private static final Logger logger = TraceLoggerFactory.getLogger(DASCommonStartupListener.class);

    /**
     * Loads the XSDs at startup and logs the elapsed milliseconds at trace level.
     */
    public void start(RuntimeEvent event) {
        // Record start time.
        long startTime = System.currentTimeMillis();
        logger.trace("DASCommonStartupListener start begin.");

        // Load xsds.
        DASXSDLoader.loadXSDs();
        
        // Calculate cost time.
        logger.trace("DASCommonStartupListener start end.(" + (System.currentTimeMillis() - startTime) + ")");
    }

    /**
     * Destroys the refresh registry on shutdown; the event is not read.
     */
    public void stop(RuntimeEvent event) {
        // Destroy the refresh registry.
        RefreshRegistry.INSTANCE.destroy();
    }

}
