package com.allavan.runtime.core;

/**
 * Listener notified when the runtime starts and stops.
 */
public interface IRuntimeListener {
    
    /**
     * Both methods receive a RuntimeEvent that carries the application context and the
     * configurations.
     */
    public void start(RuntimeEvent runtimeEvent);
    
    public void stop(RuntimeEvent runtimeEvent);

}
