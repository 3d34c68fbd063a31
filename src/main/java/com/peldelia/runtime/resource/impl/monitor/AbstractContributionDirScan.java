/*
 * Compares one contribution directory against the file timestamps cached in IResourceCache and
 * records which file paths were added, updated or removed since the last scan, updating the cache
 * as it goes. scan first clears a leftover lock on a first run and skips the directory if it is
 * locked. Otherwise it creates a lock, loads the cached map and lets the subclass walk the tree
 * through processDir, which hands each file to processResource. It then checks every cached path
 * for deletion and always deletes the lock afterwards. Results build up in the instance's lists,
 * and the getters expose those lists directly.
 */
package com.peldelia.runtime.resource.impl.monitor;

import com.peldelia.ext.runtime.resource.ResourceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractContributionDirScan implements IContributionDirScan{

    protected List<String> addedResource = new ArrayList<String>();

    protected List<String> updatedResource = new ArrayList<String>();

    protected List<String> removedResource = new ArrayList<String>();
    
    protected String contributionDirName;
    
    /**
     * For a directory already known to the cache, this is the cache's own map, so registrations
     * made during the scan also appear in it. For an unknown directory it is a detached empty map.
     */
    protected Map<String, Long> existingSources;
    
    private File contirbutionDir = null;
    
    protected boolean isFirst;
    
    public AbstractContributionDirScan(File contirbutionDir,boolean isFirst){
        this.contirbutionDir = contirbutionDir;
        this.contributionDirName = contirbutionDir.getPath();
        this.isFirst = isFirst;
    }
    
    public void scan(){
        if(isFirst){
            // On a first scan, a lock left by an earlier run is deleted; otherwise the directory
            // would be skipped below.
            ResourceHelper.deleteLockFile(contirbutionDir);
        }
        // A locked directory is skipped entirely, and all three lists stay empty.
        if(!ResourceHelper.isLock(contirbutionDir)){
            // The finally block deletes the lock even if processing throws.
            try {   
                //创建锁文件防止在存量资源扫描时加载该文件夹中的文件
                ResourceHelper.createLockFile(contirbutionDir);
                existingSources = IResourceCache.INSTANCE.getContributionResources(contributionDirName);
                processDir(contirbutionDir);
                removeResource();
            }finally{
                //删除锁文件
                ResourceHelper.deleteLockFile(contirbutionDir);
            }
        }
    }
    
    protected abstract void processDir(File dir);
    
    public List<String> getAddedResource() {
        return addedResource;
    }

    public List<String> getRemovedResource() {
        return removedResource;
    }

    public List<String> getUpdatedResource() {
        return updatedResource;
    }

    /**
     * A new file is reported only as added. updateResource then finds either no cached entry or
     * one equal to lastModified, and neither counts as newer. Example: cached 1000 and on disk
     * 2000 means the file is reported updated and the cache now holds 2000.
     */
    protected void processResource(File resource) {
        addResource(resource);
        updateResource(resource);
    }
    
    private void addResource(File resource){
        String filePath = resource.getPath();
        if (existingSources.get(filePath) == null) {
            addResourceToCache(contributionDirName,resource);
            addedResource.add(filePath);
        }       
    }
    
    protected void updateResource(File resource){
        String filePath = resource.getPath();
        long modifyTime = resource.lastModified();
        // Only a strictly newer time counts, so a file whose timestamp moved backwards is not
        // reported.
        if ( ( existingSources.get(filePath) != null)
                && (existingSources.get(filePath).longValue() < modifyTime)) {
            updateResourceToCache(contributionDirName,resource);
            updatedResource.add(filePath);
        }
    }
    
    private void removeResource(){
        // removeResourceFromCache deletes from this same ConcurrentHashMap during the loop. Its
        // weakly consistent key-set iterator does not throw in that case.
        for (String existingPath : existingSources.keySet()) {
            File existingSource = new File(existingPath);
            // Deletion is judged by existence on disk, not by whether the walk visited the file. A
            // file skipped by the subclass's exclusions but still present therefore stays cached.
            if (!existingSource.exists()) {
                removeResourceFromCache(contributionDirName,existingPath);
                removedResource.add(existingPath);
            }
        } 
    }
    
    protected void addResourceToCache(String contributionDir,File resourceFile){
        // File.lastModified returns 0 if the file cannot be read or no longer exists.
        Long fileUpdateTime = new Long(resourceFile.lastModified());
        String resourcePath = resourceFile.getPath();
        IResourceCache.INSTANCE.registerContributionResource(
                    contributionDirName, resourcePath, fileUpdateTime);
    }
    
    /**
     * Re-registering overwrites the stored time with the file's current lastModified.
     */
    protected void updateResourceToCache(String contributionDir,File resourceFile){
        addResourceToCache(contributionDir,resourceFile);
    }
    
    protected void removeResourceFromCache(String contributionDir,String resourcePath){
        IResourceCache.INSTANCE.removeContributionResource(
                contributionDir, resourcePath);
    }
}
