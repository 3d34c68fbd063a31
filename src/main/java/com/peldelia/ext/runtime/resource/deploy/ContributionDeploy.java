/*
 * Feeds contribution folders and single resource files into the runtime resource loading system.
 * The folder-level load methods turn each path into a contribution key, scan that directory, and
 * collect its added, updated and removed resources into maps keyed by that key. Those maps go to
 * ResourceNotify in one call per batch. Unloads and single-file loads go straight to
 * ResourceLoadManager. Each public method brackets its work with setThreadContextClassLoader and
 * resumeContextClassLoader, so the calling thread gets its own loader back when the method returns
 * normally.
 */
package com.peldelia.ext.runtime.resource.deploy;

import com.peldelia.ext.system.deploy.contribution.IContributionLoader;
import com.peldelia.runtime.resource.impl.ContributionHelper;
import com.peldelia.runtime.resource.impl.ResourceLoadManager;
import com.peldelia.runtime.resource.impl.ResourceNotify;
import com.peldelia.runtime.resource.impl.monitor.ContributionDirScanImpl;
import com.peldelia.runtime.resource.impl.monitor.IContributionDirScan;
import com.peldelia.runtime.resource.impl.monitor.IResourceCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContributionDeploy implements IContributionLoader {

    /* (non-Javadoc)
     * @see com.peldelia.ext.system.deploy.contribution.IContributionLoader#loadNewContributions(java.util.List)
     */
    public void loadNewContributions(List<String> contributionFolders) {
        // The previous loader is kept here and handed back at the end of the method. Until then,
        // context-loader lookups on this thread resolve against the loader that defined
        // ContributionDeploy.
        ClassLoader oldLoader = setThreadContextClassLoader();
        // Each map gets an entry only for a contribution whose scan found that kind of change, so
        // a folder with nothing added has no key in addedResource rather than an empty list.
        Map<String, List<String>> addedResource = new ConcurrentHashMap<String, List<String>>();
        Map<String, List<String>> updatedResource = new ConcurrentHashMap<String, List<String>>();
        Map<String, List<String>> removedResource = new ConcurrentHashMap<String, List<String>>();
        // Unlike the maps, this list receives every contribution key in the batch, changed or not,
        // and goes to ResourceNotify as its first argument.
        List<String> addedContributions = new ArrayList<String>();

        // A null or empty list skips scanning and notification, yet the context loader is still
        // swapped and restored.
        if (contributionFolders != null && contributionFolders.size() > 0) {
            for (String path : contributionFolders) {
                String key = ContributionHelper.getContributionKey(path);
                addedContributions.add(key);
                // Cached as the monitor does, so that its next pass does not announce it again.
                IResourceCache.INSTANCE.registerContribution(key, new File(key).lastModified());
                // The key itself is opened as the directory to scan, so getContributionKey must
                // yield a usable filesystem path.
                IContributionDirScan contributionScan = new ContributionDirScanImpl(new File(key), true);
                contributionScan.scan();

                if (contributionScan.getAddedResource().size() > 0) {
                    addedResource.put(key, contributionScan.getAddedResource());
                }

                if (contributionScan.getUpdatedResource().size() > 0) {
                    updatedResource.put(key, contributionScan.getUpdatedResource());
                }

                if (contributionScan.getRemovedResource().size() > 0) {
                    removedResource.put(key, contributionScan.getRemovedResource());
                }
            }

            // Sent once, after every folder is scanned. For example, two folders where only the
            // second has new files give addedContributions two keys and addedResource one entry.
            ResourceNotify.notifyResource(addedContributions, null, addedResource, updatedResource, removedResource);
        }

        resumeContextClassLoader(oldLoader);
    }

    /* (non-Javadoc)
     * @see com.peldelia.ext.system.deploy.contribution.IContributionLoader#loadUpdatedContributions(java.util.List)
     */
    public void loadUpdatedContributions(List<String> contributionFolders) {
        // Same scan-and-collect flow as loadNewContributions, but the folders are not registered
        // in IResourceCache and ResourceNotify receives null instead of a contribution list.
        ClassLoader oldLoader = setThreadContextClassLoader();

        Map<String, List<String>> addedResource = new ConcurrentHashMap<String, List<String>>();
        Map<String, List<String>> updatedResource = new ConcurrentHashMap<String, List<String>>();
        Map<String, List<String>> removedResource = new ConcurrentHashMap<String, List<String>>();

        if (contributionFolders != null && contributionFolders.size() > 0) {
            for (String path : contributionFolders) {
                String key = ContributionHelper.getContributionKey(path);
                IContributionDirScan contributionScan = new ContributionDirScanImpl(new File(key), true);
                contributionScan.scan();

                if (contributionScan.getAddedResource().size() > 0) {
                    addedResource.put(key, contributionScan.getAddedResource());
                }

                if (contributionScan.getUpdatedResource().size() > 0) {
                    updatedResource.put(key, contributionScan.getUpdatedResource());
                }

                if (contributionScan.getRemovedResource().size() > 0) {
                    removedResource.put(key, contributionScan.getRemovedResource());
                }
            }

            ResourceNotify.notifyResource(null, null, addedResource, updatedResource, removedResource);
        }

        resumeContextClassLoader(oldLoader);
    }

    /* (non-Javadoc)
     * @see com.peldelia.ext.system.deploy.contribution.IContributionLoader#unloadContributions(java.util.List)
     */
    public void unloadContributions(List<String> contributionFolders) {
        ClassLoader oldLoader = setThreadContextClassLoader();
        if (contributionFolders != null && contributionFolders.size() > 0) {
            for (String path : contributionFolders) {
                // Each path goes to ResourceLoadManager as given, without the getContributionKey
                // conversion that the load methods apply.
                ResourceLoadManager.unloadContribution(path);
            }
        }
        resumeContextClassLoader(oldLoader);
    }

    /**
     * @param absolutePaths
     */
    public void loadResources(List<String> absolutePaths) {
        ClassLoader oldLoader = setThreadContextClassLoader();

        List<String> added = new ArrayList<String>();
        List<String> updated = new ArrayList<String>();

        // Iterated without a null check, unlike the other entry points, so callers must pass a
        // list, possibly empty.
        for (String path : absolutePaths) {
            // ContributionHelper.isNewResource decides the bucket: a path it reports as new goes
            // to added, any other to updated, and both are stored in key form.
            if (ContributionHelper.isNewResource(path)) {
                added.add(ContributionHelper.getContributionKey(path));
            } else {
                updated.add(ContributionHelper.getContributionKey(path));
            }
        }

        // Removals are passed as null, and the call is made even when both lists are empty.
        ResourceLoadManager.loadResources(added, updated, null);

        resumeContextClassLoader(oldLoader);
    }

    /**
     * @param absolutePaths
     */
    public void unloadResources(List<String> absolutePaths) {
        ClassLoader oldLoader = setThreadContextClassLoader();

        List<String> removedResources = new ArrayList<String>();

        if (absolutePaths != null && absolutePaths.size() > 0) {

            for (String path : absolutePaths) {
                removedResources.add(ContributionHelper.getContributionKey(path));
            }

            // Only the removed list is filled, with added and updated passed as null.
            ResourceLoadManager.loadResources(null, null, removedResources);
        }

        resumeContextClassLoader(oldLoader);
    }

    /**
     * Sets the thread context class loader.
     */
    private ClassLoader setThreadContextClassLoader() {
        // Returns the loader that was in place so the caller can restore it. The new loader is
        // always the one that defined ContributionDeploy, whatever loader the caller was using.
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(ContributionDeploy.class.getClassLoader());
        return oldLoader;
    }

    /**
     * Resume thread context class loader.
     */
    private void resumeContextClassLoader(ClassLoader oldLoader) {
        Thread.currentThread().setContextClassLoader(oldLoader);
    }

}
