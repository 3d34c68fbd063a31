package com.peldelia.ext.runtime.core;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 委托给RuntimeJ2EEHost的ServletContextListener
 */
public class EmbeddedRuntimeJ2EEHost implements ServletContextListener {

    /**
     * Each listener instance owns its own RuntimeJ2EEHost, so both lifecycle callbacks reach the
     * same host object.
     */
    RuntimeJ2EEHost j2eeHost = new RuntimeJ2EEHost();

    /**
     * {@inheritDoc}
     */
    public void contextInitialized(ServletContextEvent event) {
        j2eeHost.contextInitialized(event);
    }

    /**
     * {@inheritDoc}
     */
    public void contextDestroyed(ServletContextEvent event) {
        j2eeHost.contextDestroyed(event);
    }

}
