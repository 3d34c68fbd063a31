/*
 * Holds in memory the known contributions and the lastModified time of each contribution's
 * resources, which the directory scanners compare against disk. Everything is kept in
 * ConcurrentHashMaps. Reading a time that is missing gives 0. getContributions always returns the
 * live map. getContributionResources returns the live map when the directory is known and
 * otherwise a detached empty map, whose changes never reach the cache.
 */
package com.peldelia.runtime.resource.impl.monitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceCacheImpl implements IResourceCache {
    
    /**
     * Maps a contribution directory path to the time it was registered.
     */
    private Map<String,Long> existingContributions = new ConcurrentHashMap<String,Long>();
    
    /**
     * Maps a contribution directory path to a map of resource path to lastModified.
     */
    private Map<String,Map<String,Long>> existingResources = new ConcurrentHashMap<String,Map<String,Long>>();

    public void registerContribution(String contributionDirName,Long dirUpdateTime) {
        // ConcurrentHashMap rejects null keys and values, so a null name or time throws
        // NullPointerException.
        this.existingContributions.put(contributionDirName, dirUpdateTime);
    }

    public long getContributionUpdateTime(String contributionDirName) {
        Long updateTime = this.existingContributions.get(contributionDirName);
        if(updateTime==null){
            return 0;
        }else{
            return updateTime.longValue();
        }
    }

    public Map<String, Long> getContributions() {
        return this.existingContributions;
    }

    public void registerContributionResource(String contributionDirName,String resourceURL,Long fileUpdateTime){
        // The per-directory map is created, once, when the first resource is registered.
        Map<String,Long> resources = this.existingResources.computeIfAbsent(contributionDirName, k -> new ConcurrentHashMap<String,Long>());
        resources.put(resourceURL, fileUpdateTime);
    }
    
    public long getContributionResourceUpdateTime(String contributionDirName,String resourceURL){
        Map<String,Long> resources = this.existingResources.get(contributionDirName);
        if( resources==null){
            return 0;
        }else{
            Long updateTime = resources.get(resourceURL);
            if(updateTime==null){
                return 0;
            }else{
                return updateTime.longValue();
            }
        }
    }
    
    public Map<String,Long>  getContributionResources(String contributionDirName){
        Map<String,Long> resources = this.existingResources.get(contributionDirName);
        if(resources==null){
            // This new map is not stored, so anything a caller puts into it is lost.
            return new ConcurrentHashMap<String, Long>();
        }else{
            return resources;
        }
    }
    
    public void removeContributionResource(String contributionDirName,String resourceURL){
        Map<String,Long> resources = this.existingResources.get(contributionDirName);
        if( resources!=null){
            resources.remove(resourceURL);
        }
    }
    
    /**
     * Only the contribution entry is removed; its resource map stays until
     * removeContributionResource(dirName) is called.
     */
    public void removeContribution(String contributionDirName){
        this.existingContributions.remove(contributionDirName);
    }

    public void updateContributionResource(String contributionDirName,
            String resourceURL, Long fileUpdatedTime) {
        registerContributionResource(contributionDirName, resourceURL, fileUpdatedTime);
    }

    public void removeContributionResource(String contributionDirName) {
        Map<String,Long> resources = this.existingResources.get(contributionDirName);
        if( resources!=null){
            // The map is cleared before it is detached, so any holder of a reference, such as a
            // scanner's existingSources, also sees it empty.
            resources.clear();
        }
        this.existingResources.remove(contributionDirName);
    }

    public void clear() {
        this.existingContributions.clear();
        this.existingResources.clear();
    }


}
