/*
 * Scans the system working directory, the user working directory and any linked directories,
 * treating every immediate child of each as a contribution directory scanned by
 * ContributionDirScanImpl. Each child's added, updated and removed file lists are stored in maps
 * keyed by the child's path. processContributions then compares every listed child with the
 * cache's contribution registry to find contributions that were added or removed. The system
 * directory is scanned on every call. When the user directory is locked on a later scan, the call
 * returns before the user directory, the linked directories and the contribution bookkeeping are
 * processed.
 */
package com.peldelia.runtime.resource.impl.monitor;

import com.allavan.runtime.core.ApplicationContext;
import com.peldelia.ext.runtime.resource.ResourceHelper;
import com.peldelia.runtime.resource.impl.LinkResourceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ApplicationDirScanImpl implements IApplicationDirScan {

    private File userWorkingDir;
    
    private File sysWorkingDir;
    
    private boolean isFirst;
    
    /**
     * Keyed by contribution directory path. A contribution gets an entry only when its list is
     * non-empty.
     */
    private Map<String,List<String>> addedResource = new ConcurrentHashMap<String,List<String>>();

    private Map<String,List<String>> updatedResource = new ConcurrentHashMap<String,List<String>>();

    private Map<String,List<String>> removedResource = new ConcurrentHashMap<String,List<String>>();

    private List<String> addedContribution = new ArrayList<String>();

    private List<String> removedContribution = new ArrayList<String>();
    
    /**
     * Every entry listed under each scanned root, plain files included. This list is the full set
     * checked against the cache afterwards.
     */
    private List<File> existingContributions = new ArrayList<File>();
    
    public ApplicationDirScanImpl(File sysWorkingDir,File userWorkingDir,boolean isFirst){
        this.userWorkingDir = userWorkingDir;
        this.sysWorkingDir = sysWorkingDir;
        this.isFirst = isFirst;
    }
    
    public void scan() {
        // 系统构件总是加载
        if(sysWorkingDir!=null){
            // The system directory's lock is deleted first. Passing true as first also makes each
            // child scan delete its own lock, so locks never block system contributions.
            ResourceHelper.deleteLockFile(sysWorkingDir);//realse lock file first
            if (sysWorkingDir.isDirectory() && sysWorkingDir.exists()) {
                processContributionDir(sysWorkingDir, true);//never Lock
            }
        }
        // 首次进行存量资源扫描的时候应该先删除用户目录存在的锁文件
        if(this.isFirst){
            ResourceHelper.deleteLockFile(userWorkingDir);
        }else{
            // 判断用户目录是否已经Lock
            boolean lock = ResourceHelper.isLock(userWorkingDir);
            if(lock){
                return;
            }
        }
        if (userWorkingDir.isDirectory() && userWorkingDir.exists()) {
            processContributionDir(userWorkingDir, this.isFirst);
        }
        // 处理链接资源目录
        List<File> linkDirs = LinkResourceHelper.getLinkedDirs();
        for (File f : linkDirs) {
            if (f.isDirectory() && f.exists()) {
                processContributionDir(f, this.isFirst);
            }
        }

        processContributions();
    }

    private void processContributionDir(File dir,boolean first) {
        
        // listFiles returns null if dir is not a directory or cannot be read.
        File[] contributionDirs = dir.listFiles();
        if (contributionDirs == null) {
            return;
        }
        
        //先缓存目录下的所有路径，为下面处理好已删除的构件做准备
        for(File file:contributionDirs){
            existingContributions.add(file);
        }
        
        for (File file : contributionDirs) {
            String contributionDir = file.getPath();
            IContributionDirScan contributionScan = new ContributionDirScanImpl(file, first);
            contributionScan.scan();
            if(contributionScan.getAddedResource().size()>0){
                this.addedResource.put(contributionDir, contributionScan.getAddedResource());
            }
            
            if(contributionScan.getUpdatedResource().size()>0){
                this.updatedResource.put(contributionDir, contributionScan.getUpdatedResource());
            }
            
            if(contributionScan.getRemovedResource().size()>0){
                this.removedResource.put(contributionDir, contributionScan.getRemovedResource());
            }
        }
    }

    /**
     * Must run after all directories are scanned, because existingContributions is then the full set
     * of contributions present.
     */
    private void processContributions(){
        
        // This is the cache's live map. Contributions registered in the first loop are therefore
        // also visited by the second loop, where they match existingContributions and are kept.
        Map<String,Long> readyContributions = IResourceCache.INSTANCE.getContributions();
        
        for(File file:existingContributions){
            String path = file.getPath();
            // An unregistered child that is locked is not reported now. Because it stays
            // unregistered, it is checked again on the next pass.
            if(!readyContributions.containsKey(path)&&!ResourceHelper.isLock(file)){
                this.addedContribution.add(path);
                IResourceCache.INSTANCE.registerContribution(path, file.lastModified());
            }
        }
        
        for(String contirbutionDir:readyContributions.keySet()){
            //如果修改的是系统working目录，则不处理
            if(contirbutionDir.indexOf(new File(
                    ApplicationContext.getInstance().getApplicationSystemWorkingPath()).getPath())>-1){
                continue;
            }
            
            boolean exists = false;
            for(File file:existingContributions){
                if(file.getPath().equals(contirbutionDir)){
                    exists = true;
                    break;
                }
            }
            
            if(!exists){
                this.removedContribution.add(contirbutionDir);
                // The resource paths are copied into a new list before removeContributionResource
                // clears the cached map. keySet is a view of that map and would otherwise become
                // empty.
                Set<String> removed = IResourceCache.INSTANCE.getContributionResources(contirbutionDir).keySet();
                List<String> urls = new ArrayList<String>();
                urls.addAll(removed);
                this.removedResource.put(contirbutionDir, urls);
                IResourceCache.INSTANCE.removeContribution(contirbutionDir);
                IResourceCache.INSTANCE.removeContributionResource(contirbutionDir);
            }
        }
    }
    
    /**
     * The getters return the live maps and lists, not copies.
     */
    public Map<String,List<String>> getAddedResource() {
        return addedResource;
    }
    
    public Map<String,List<String>> getRemovedResource() {
        return removedResource;
    }

    public Map<String,List<String>> getUpdatedResource() {
        return updatedResource;
    }

    public List<String> getAddedContribution() {
        return addedContribution;
    }

    public List<String> getRemovedContribution() {
        return removedContribution;
    }

}
