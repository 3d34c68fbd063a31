package com.peldelia.runtime.resource.impl.monitor;

import java.util.Map;

/**
 * Timestamps from earlier scans, keyed by contribution directory path and then by resource path.
 * INSTANCE is the one cache shared by all scanners.
 */
public interface IResourceCache {

    public static IResourceCache INSTANCE = new ResourceCacheImpl();
    
    public void registerContribution(String contributionDirName,Long dirUpdateTime);
    
    public void removeContribution(String contributionDirName);
    
    /**
     * 获取上次构件所有构件及其更新时间
     */
    public Map<String,Long> getContributions();
    
    /**
     * 获取上次构件固定目录的更新时间，如果没有此目录则返回0
     * @param contributionDirName 目录名称
     */
    public long getContributionUpdateTime(String contributionDirName);
    
    /**
     * 如果之前不存在此目录，则创建，否则更新数据
     * @param contributionDirName 目录名称
     * @param resourceURL 资源路径
     * @param fileUpdateTime 文件最后更新时间
     */
    public void registerContributionResource(String contributionDirName,String resourceURL,Long fileUpdateTime);
    
    /**
     * Overwrites the stored time for the resource.
     */
    public void updateContributionResource(String contributionDirName,String resourceURL,Long fileUpdatedTime);
    
    /**
     * 获取文件夹中某个资源的最后更新时间，如果没有则返回0
     * @param contributionDirName 目录名称
     * @param resourceURL 资源路径
     */
    public long getContributionResourceUpdateTime(String contributionDirName,String resourceURL);
    
    /**
     * 返回文件夹中所有的（资源，更新时间）列表
     */
    public Map<String,Long>  getContributionResources(String contributionDirName);
    
    /**
     * 根据目录名称和资源路径删除文件夹中的资源
     * @param contributionDirName 目录名称
     * @param resourceURL 资源路径
     */
    public void removeContributionResource(String contributionDirName,String resourceURL);
    
    /**
     * 根据目录名称删除文件夹
     * @param contributionDirName 目录名称
     */
    public void removeContributionResource(String contributionDirName);
    
    /**
     * Forgets every contribution and resource, so the next scan reports everything as added.
     */
    public void clear();
}
