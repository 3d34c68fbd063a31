/*
 * Tracks contribution listeners in one process-wide instance, as a list of global listeners plus a
 * list of listeners for each contribution path. Two listeners count as duplicates when their
 * classes share a canonical name, so only the first instance of a class is kept. A path listener
 * whose class is already global is left out of the path list. That check only sees global
 * listeners registered earlier, so global ones must come first for it to apply.
 */
package com.peldelia.runtime.resource.impl.registry;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.resource.IContributionListener;
import com.allavan.system.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContributionListenerRegistry {

    private static ContributionListenerRegistry INSTANCE = new ContributionListenerRegistry();
    
    private static Logger logger = TraceLoggerFactory.getLogger(ContributionListenerRegistry.class);

    private Map<String, List<IContributionListener>> listeners = new ConcurrentHashMap<String, List<IContributionListener>>();
    
    private List<IContributionListener> globalListeners = new ArrayList<IContributionListener>();

    private ContributionListenerRegistry() {
    }

    public static ContributionListenerRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null for a path that was never registered or has been removed.
     */
    public List<IContributionListener> getContributionListeners(String contributionPath) {
        return listeners.get(contributionPath);
    }
    
    /**
     * The live list is returned, so changes made by the caller alter the registry.
     */
    public List<IContributionListener> getGlobalContributionListener() {
        return globalListeners;
    }

    public void registerGlobalContributionListener(IContributionListener listener) {
        boolean found = hasFound(globalListeners, listener);
        if (found) {
            logger.info("The global contribution Listener '"+listener.getClass().getCanonicalName() +" has multiple.");
        } else {
            globalListeners.add(listener);
        }
    }

    public void registerContributionListener(String contributionPath, IContributionListener listener) {
        // The path's list is created even when the listener is rejected below, so the path then
        // maps to an empty list rather than null.
        List<IContributionListener> contributionListeners = listeners.get(contributionPath);
        if (contributionListeners == null) {
            contributionListeners = new ArrayList<IContributionListener>();
            listeners.put(contributionPath, contributionListeners);
        }
        boolean found = hasFound(globalListeners, listener);
        if (found) {
            logger.info("The contribution Listener '"+listener.getClass().getCanonicalName() +" with the same name with global listener.");
        } else {
            found = hasFound(contributionListeners, listener);
            if (found) {
                logger.info("The contribution Listener '"+listener.getClass().getCanonicalName() +"  has multiple.");
            } else {
                contributionListeners.add(listener);
            }
        }
    }

    /**
     * Compares canonical class names, not identity or equals, so two differently configured
     * instances of one class count as the same listener.
     */
    private boolean hasFound(List<IContributionListener> listeners, IContributionListener listener) {
        boolean found = false;
        for (IContributionListener contributionListener : listeners) {
            if (contributionListener.getClass().getCanonicalName().equals(listener.getClass().getCanonicalName())) {
                found = true;
                break;
            }
        }
        return found;
    }
    
    public void clear(){
        globalListeners.clear();
        listeners.clear();
    }

    /**
     * Returns the removed list, or null if the path had none; global listeners are left untouched.
     */
    public List<IContributionListener> removeContributionListener(String contributionPath) {
        return listeners.remove(contributionPath);
    }

}
