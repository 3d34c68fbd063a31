/*
 * Keeps one process-wide map from contribution path to its Configuration, reached through a single
 * eagerly created instance.
 */
package com.peldelia.runtime.resource.impl.registry;

import com.allavan.infra.config.Configuration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContributionConfigRegistry {

    private static ContributionConfigRegistry INSTANCE = new ContributionConfigRegistry();

    private Map<String, Configuration> contributionConfig = new ConcurrentHashMap<String, Configuration>();

    private ContributionConfigRegistry() {
    }

    public static ContributionConfigRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when no configuration is registered for the path.
     */
    public Configuration getContributionConfig(String contributionPath) {
        return contributionConfig.get(contributionPath);
    }

    /**
     * Replaces any configuration already held for the path; the ConcurrentHashMap rejects a null
     * path or config with a NullPointerException.
     */
    public void registerContributionConfig(String contributionPath, Configuration config) {
        contributionConfig.put(contributionPath, config);
    }

    public void removeContributionConfig(String contributionPath) {
        contributionConfig.remove(contributionPath);
    }
}
