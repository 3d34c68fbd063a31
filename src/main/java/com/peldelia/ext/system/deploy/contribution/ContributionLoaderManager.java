/*
 * Keeps one contribution loader and one contribution scanner per application name in static maps,
 * and forwards load, unload and scanner start or stop requests to whatever is registered under
 * that name. Registering again under a name replaces the earlier instance. Every forwarding method
 * looks the name up first and quietly does nothing when no instance is registered, so events for
 * unknown applications are dropped without any log line.
 */
package com.peldelia.ext.system.deploy.contribution;

import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;

import java.util.HashMap;
import java.util.List;

public class ContributionLoaderManager {
    
    private static Logger log = LogFactory.getLogger(ContributionLoaderManager.class);

    /**
     * Application name to loader; put replaces, so there is at most one loader per name, and the
     * initial capacity of 1 only sizes the first table.
     */
    private static HashMap<String, IContributionLoader> loaders = new HashMap<String, IContributionLoader>(1);
    
    /**
     * Application name to scanner, kept apart from the loaders, so an application may have a
     * loader without a scanner or the other way round.
     */
    private static HashMap<String, IContributionScanner> scanners = new HashMap<String, IContributionScanner>(1);
    
    /**
     * 注册contribution加载器
     * @param appName 
     * @param loader
     */
    public static void registerContributionLoader(String appName, IContributionLoader loader) {
        log.debug("Register " + appName + "'s contribution loader " + loader);
        // A null loader stored here makes later lookups return null, so the fire methods then
        // behave as if nothing were registered.
        loaders.put(appName, loader);
    }
    
    /**
     * 解除contribution扫描器
     * @param appName
     */
    public static void unregisterContributionScanner(String appName) {
        log.debug("Unregister " + appName + "'s contribution scanner ");
        // Removing a name that was never registered leaves the map unchanged.
        scanners.remove(appName);
    }
    
    /**
     * 注册contribution扫描器
     * @param appName
     * @param scanner
     */
    public static void registerContributionScanner(String appName, IContributionScanner scanner) {
        log.debug("Register " + appName + "'s contribution scanner " + scanner);
        scanners.put(appName, scanner);
    }
    
    /**
     * 解除contribution加载器
     * @param appName
     */
    public static void unregisterContributionLoader(String appName) {
        log.debug("Unregister " + appName + "'s contribution loaders ");
        loaders.remove(appName);
    }
    
    /**
     * 触发加载contribution事件
     * @param appName
     * @param contributionFolders
     */
    public static void fireLoadNewContributionEvent(String appName, List<String> contributionFolders) {
        // Unknown application: the event is skipped and nothing is logged.
        IContributionLoader loader = loaders.get(appName);
        if(loader != null){
            loader.loadNewContributions(contributionFolders);
            // The log line comes after the loader returns, so a loader that throws leaves no debug
            // entry.
            log.debug("Load new contributions : " + contributionFolders);
        }
    }
    
    /**
     * 触发加载contribution事件
     * @param appName
     * @param contributionFolders
     */
    public static void fireLoadUpdatedContributionEvent(String appName, List<String> contributionFolders) {
        IContributionLoader loader = loaders.get(appName);
        if(loader != null){
            loader.loadUpdatedContributions(contributionFolders);
            log.debug("Load updated contributions :" + contributionFolders ) ;
        }
    }
    
    /**
     * 触发卸载contribution事件
     * @param appName
     * @param contributionFolders
     */
    public static void fireUnloadContributionEvent(String appName, List<String> contributionFolders) {
        IContributionLoader loader = loaders.get(appName);
        if(loader != null){
            loader.unloadContributions(contributionFolders);
            log.debug("Unload contributions :" + contributionFolders);
        }
    }
    
    /**
     * 触发加载resource事件
     * @param appName
     * @param resourcePaths
     */
    public static void fireLoadResourcesEvent(String appName, List<String> resourcePaths) {
        IContributionLoader loader = loaders.get(appName);
        if(loader != null){
            loader.loadResources(resourcePaths);
            // resourcePaths must be non-null, because it is iterated here after the loader call; a
            // null list would throw at this loop.
            for(String path : resourcePaths){
                log.debug("Load resource " + path) ;
            }
        }
    }
    
    /**
     * 触发卸载resource事件
     * @param appName
     * @param resourcePaths
     */
    public static void fireUnloadResourcesEvent(String appName, List<String> resourcePaths) {
        IContributionLoader loader = loaders.get(appName);
        if(loader != null){
            loader.unloadResources(resourcePaths);
            for(String path : resourcePaths){
                log.debug("Unload resource "+ path);
            }
        }
    }
    
    /**
     * No check for an already started scanner; a repeated call goes straight to the scanner's
     * start.
     */
    public static void startScanner(String appName) {
        IContributionScanner scanner = scanners.get(appName);
        if (scanner != null) {
            scanner.start();
        }
    }

    /**
     * Stopping an application without a scanner does nothing.
     */
    public static void stopScanner(String appName) {
        IContributionScanner scanner = scanners.get(appName);
        if (scanner != null) {
            scanner.stop();
        }
    }

}
