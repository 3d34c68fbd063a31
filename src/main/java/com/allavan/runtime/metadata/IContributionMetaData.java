/*
 * Describes one contribution of an application: where it lives, its version, its display name and
 * which contributions it requires. Its biz operations, page flows and services can each be listed
 * or looked up by name. getApplicationMetaData leads back up the tree.
 */
package com.allavan.runtime.metadata;

public interface IContributionMetaData extends IMetaData {
    public String getName();
    public String getLocation();
    public String getWebContext();
    public String getVersion();
    public String[] getRequiredContributionNames();
    public String getDisplayName();
    public IBizMetaData[] getBizMetaDatas();
    public String[] getBizNames();
    public IBizMetaData getBizMetaData(String name);
    public IPageFlowMetaData[] getPageFlowMetaDatas();
    public String[] getPageFlowNames();
    public IPageFlowMetaData getPageFlowMetaData(String name);
    public IServiceMetaData[] getServiceMetaDatas();
    public String[] getServiceNames();
    public IServiceMetaData getServiceMetaData(String name);
    public IApplicationMetaData getApplicationMetaData();
}
