/*
 * Holds one process-wide map from contribution path to its ContributionMetaData, reached through a
 * single eagerly created instance.
 */
package com.peldelia.runtime.resource.impl.registry;

import com.allavan.runtime.resource.ContributionMetaData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContributionMetaDataRegistry {

    private static ContributionMetaDataRegistry INSTANCE = new ContributionMetaDataRegistry();

    private ContributionMetaDataRegistry() {
    }

    public static ContributionMetaDataRegistry getInstance() {
        return INSTANCE;
    }

    private Map<String, ContributionMetaData> contributionMetaData = new ConcurrentHashMap<String, ContributionMetaData>();


    public ContributionMetaData getContributionMetaData(String contributionPath) {
        return contributionMetaData.get(contributionPath);
    }
    
    /**
     * A second registration for the same path replaces the first.
     */
    public void registerContributionMetaData(String contributionPath, ContributionMetaData metaData) {
        contributionMetaData.put(contributionPath, metaData);
    }

    public void removeContributionMetaData(String contributionPath) {
        contributionMetaData.remove(contributionPath);
    }

    /**
     * Returns the backing map itself, so callers see later registrations and removals and can
     * change the registry through it.
     */
    public Map<String, ContributionMetaData> getContributionMetaDatas() {
        return contributionMetaData;
    }

}
