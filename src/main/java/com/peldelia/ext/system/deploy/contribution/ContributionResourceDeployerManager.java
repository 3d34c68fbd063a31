/*
 * Keeps, per application name, a group of resource deployers keyed by their class name, and on
 * deploy or removal of a contribution calls every deployer of that application with the same
 * event. On deploy, each deployer receives the absolute path of the subfolder of the resource root
 * whose name matches its option name ignoring case, or null when there is none. Removal passes no
 * resource root, so every deployer then gets a null resource path. Deployers run in HashMap
 * iteration order, not registration order. A failed status is logged and the loop moves on to the
 * next deployer.
 */
package com.peldelia.ext.system.deploy.contribution;

import com.allavan.system.application.mbean.ContributionModel;
import com.allavan.system.application.mbean.ContributionOprStatusModel;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContributionResourceDeployerManager {
    
    private static Logger log = LogFactory
            .getLogger(ContributionResourceDeployerManager.class);
    
    /**
     * Application name to (deployer class name to deployer); the inner maps are created lazily by
     * registerDeployer.
     */
    private static HashMap<String, HashMap<String, IContributionResourceDeployer>> deployers = new HashMap<String, HashMap<String, IContributionResourceDeployer>>(
            1);
    
    /**
     * @param appName
     * @param deployer
     */
    public static void registerDeployer(String appName, IContributionResourceDeployer deployer) {
        
        HashMap<String, IContributionResourceDeployer> appDeployers = deployers.get(appName);
        if (appDeployers == null) {
            appDeployers = new HashMap<String, IContributionResourceDeployer>(3);
        }
        // Keyed by runtime class name, so a second instance of the same class replaces the first,
        // while two different classes with the same option name both stay registered.
        appDeployers.put(deployer.getClass().getName(), deployer);
        // Needed when the inner map was just created; for an existing one this puts back the same
        // object.
        deployers.put(appName, appDeployers);
    }
    
    /**
     * @param appName
     * @param deployerClassName
     */
    public static void unregisterDeployer(String appName, String deployerClassName) {
        HashMap<String, IContributionResourceDeployer> appDeployers = deployers.get(appName);
        if (appDeployers == null) {
            return;
        }
        
        // Removal leaves the inner map in place even when it becomes empty, so listDeployer then
        // returns an empty map rather than null.
        IContributionResourceDeployer deployer = appDeployers.get(deployerClassName);
        if (deployer != null) {
            appDeployers.remove(deployerClassName);
        }
    }
    
    /**
     * @param appName
     * @return
     */
    public static HashMap<String, IContributionResourceDeployer> listDeployer(String appName) {
        // Returns the registry's own inner map, so changes made by the caller change the registry;
        // null for an application that never registered.
        return deployers.get(appName);
    }
    
    /**
     * 通知部署器
     * 
     * @param appName
     * @param contribution
     * @param contributionDir
     * @param event
     */
    private static void notifyDeployer(String appName, ContributionModel contribution, String contributionDir,
            ContributionDeployEvent event, File resourceRootDir) {
        
        HashMap<String, IContributionResourceDeployer> appDeployers = deployers.get(appName);
        if (appDeployers == null) {
            return;
        }
        
        // Copies the deployers into a list before any of them runs; the list keeps the map's
        // iteration order.
        List<IContributionResourceDeployer> list = new ArrayList<IContributionResourceDeployer>();
        Iterator<String> it = appDeployers.keySet().iterator();
        while (it.hasNext()) {
            String clsName = it.next();
            IContributionResourceDeployer deployer = appDeployers.get(clsName);
            list.add(deployer);
        }
        
        // op is used only in the debug message: type 1 gives "deploy", -1 gives "undeploy", and
        // any other type logs "null".
        String op = null;
        if (event.getType() == 1) {
            op = "deploy";
        }
        else if (event.getType() == -1) {
            op = "undeploy";
        }
        
        // Resources count only when the root is non-null, exists and lists at least one entry;
        // otherwise every deployer gets a null resource path.
        boolean hasResource = true;
        if (resourceRootDir == null) {
            hasResource = false;
        }
        File[] subdirs = new File[0];
        if (hasResource) {
            if (!resourceRootDir.exists()) {
                hasResource = false;
            }
            // listFiles returns null for a path that is missing or not a directory, and the null
            // check below covers both cases.
            subdirs = resourceRootDir.listFiles();
            if (subdirs == null || subdirs.length == 0) {
                hasResource = false;
            }
        }
        for (IContributionResourceDeployer deployer : list) {
            String optionName = deployer.getOptionName();
            File optDir = null;
            if (hasResource) {
                
                /**
                 * look for a folder unser name equals to optionName
                 */
                for (File subdir : subdirs) {
                    // Compared after upper-casing both names, so option "Config" matches folder
                    // "config" or "CONFIG"; plain files are skipped and the first match in
                    // listFiles order wins.
                    if (subdir.isDirectory() && subdir.getName().toUpperCase().equals(optionName.toUpperCase())) {
                        optDir = subdir;
                        break;
                    }
                }
            }
            
            ContributionDeployArg arg = new ContributionDeployArg(contribution.getName(), contribution.getDisplayName(),
                    contributionDir, (optDir == null) ? null : optDir.getAbsolutePath());
            log.debug("Begin to " + op + " contribution(" + arg.getName() + ")'s resource using "
                    + deployer.getClass().getCanonicalName());
            ContributionOprStatusModel res = deployer.deploy(arg, event);
            
            // A null status counts as success; a failed status without an exception logs nothing,
            // and an exception thrown by deploy itself ends the loop for the remaining deployers.
            if (res != null && !res.isOK()) {
                Throwable e = res.getException();
                if (e != null) { // 打印错误的堆栈信息
                    log.error("Exception occur：" + res.getName() + " " + e.getMessage(), e);
                }
            }
        }
    }
    
    /**
     * 部署contribution
     * 
     * @param appName
     * @param con
     * @param contributionDirPath
     */
    public static void deployContribution(String appName, ContributionModel con, String contributionDirPath,
            File resourceRootDir) {
        // Type 1 is the deploy event.
        notifyDeployer(appName, con, contributionDirPath, new ContributionDeployEvent(1),
                resourceRootDir);
    }
    
    /**
     * @param appName
     * @param con
     * @param contributionDirPath
     */
    public static void removeContribution(String appName, ContributionModel con, String contributionDirPath) {
        // Type -1 with no resource root.
        notifyDeployer(appName, con, contributionDirPath, new ContributionDeployEvent(-1),
                null);
    }
}
