/*
 * Runs a loop that reloads application resources for the user directory through
 * ApplicationResourceLoaderManager, sleeping for the configured hot-update interval (in seconds)
 * between passes. Static flags let other code pause the loop: suspend sets wait and polls for up
 * to about five seconds until the current pass finishes, and resume clears the flag. stop ends the
 * loop when the current pass or sleep ends.
 */
package com.peldelia.runtime.resource.impl.monitor;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.runtime.resource.RuntimeHelper;
import com.peldelia.runtime.resource.impl.ApplicationResourceLoaderManager;

import java.io.File;

public class ResourceMonitorRunnable implements Runnable {

    private File userDir;
    
    /**
     * Declared volatile so that a stop call from another thread is seen by the loop.
     */
    private volatile boolean stoping = false;
    
    /**
     * Static, so the flag is shared by all instances. It is true whenever no pass is running.
     */
    private static volatile boolean scanFinish = true;
    
    private static volatile boolean wait = false;
    
    private static Logger logger = TraceLoggerFactory.getLogger(ResourceMonitorRunnable.class);
    
    public ResourceMonitorRunnable(File userDir){
        this.userDir = userDir;
    }
    
    public void run() {
        
        int interval = RuntimeHelper.getHotUpdateInterval();
        // Resetting the flag lets an instance that was stopped earlier be run again.
        stoping = false;

        if (logger.isTraceEnabled()) {
            logger.trace("Start the resource monitor thread....");
        }
        
        while (!stoping) {
            
            // Reset at the start of every pass; a paused pass sets it again, as it scans nothing.
            scanFinish = false;
            
            // While paused, the loop polls once per second and keeps scanFinish true, so suspend
            // can return promptly.
            if(wait){
                scanFinish = true;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                continue;
            }
            
            long start = System.currentTimeMillis();

            ApplicationResourceLoaderManager
                    .loadApplicationResource(null,userDir, false);

            scanFinish = true;
            
            try {
                
                // An interval below 1 means a single pass: the loop exits after the first scan and
                // logs no timing.
                if(interval<1){
                    break;
                }
                
                // For example, an interval of 5 gives 5000 ms.
                int intervalMs = interval * 1000;
                
                // An interrupt only cuts the sleep short and the next pass starts early; the loop
                // ends only through stop.
                Thread.sleep(intervalMs);
                
            } catch (InterruptedException e) {
               
            }

            // The logged time covers the scan plus the sleep. For example, a 200 ms scan with a 5
            // s interval logs about 5200 ms.
            long end = System.currentTimeMillis();
            
            if(logger.isTraceEnabled()){
                logger.trace("Scan the user dir finish,time "+(end-start)+"ms.");
            }
            
        }
        
    }
    
    public void stop(){
        stoping = true;
    }
    
    public static boolean isScanFinish(){
        return scanFinish;
    }
    
    public static boolean suspend(){
        wait = true;
        // The method polls up to five times at one-second steps and returns false if a pass is
        // still running. wait stays set, so the next pass pauses in any case.
        for(int i=0;i<5;i++){
            if(isScanFinish()){
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        return scanFinish;
    }
    
    public static void resume(){
        wait = false;
    }
}
