/*
 * Collects, per thread, records of which files a deployment copies and where, grouped by
 * contribution name and file category, for the same thread to collect later. Records live in a
 * concurrent map keyed by thread id; getMsgs creates a collection on first use, and
 * getAndDeleteMsgs hands it over and removes it, so the next deployment on that thread starts
 * empty. The directory helpers list files through include and exclude filters and add one record
 * per file: its path relative to the source root, plus a message naming the local IP and the
 * absolute destination. Class files under WEB-INF/classes of a war are recorded under $ear with
 * the classes prefix stripped.
 */
package com.peldelia.ext.system.deploy.contribution;

import com.allavan.system.ServerContext;
import com.allavan.system.deploy.DeployFileCategorys;
import com.allavan.system.deploy.DeployFileCategorys.IDeployFileCategory;
import com.allavan.system.deploy.DeployFileMsgs;
import com.allavan.system.utility.FileUtil;
import com.allavan.system.utility.FilenameUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeployMsgsManager {
    
    /**
     * Entries stay until the owning thread calls getAndDeleteMsgs.
     */
    private static Map<Long, DeployFileMsgs> threadDeployFileMsgs = new ConcurrentHashMap<Long, DeployFileMsgs>();
    
    public static DeployFileMsgs getMsgs() {
        return getMsgs(Thread.currentThread().getId());
    }
    
    /**
     * Never returns null; when nothing was collected, a fresh empty instance is returned and not
     * stored.
     */
    public static DeployFileMsgs getAndDeleteMsgs() {
        long threadId = Thread.currentThread().getId();
        DeployFileMsgs msgs = threadDeployFileMsgs.remove(threadId);
        if (msgs == null) {
            msgs = new DeployFileMsgs();
        }

        return msgs;
    }
    
    /**
     * Get then put is not atomic, but every caller in this class passes the current thread's id,
     * so each key is touched by one thread only.
     */
    private static DeployFileMsgs getMsgs(long threadId) {
        DeployFileMsgs ret = threadDeployFileMsgs.get(threadId);
        if (ret == null) {
            ret = new DeployFileMsgs();
            threadDeployFileMsgs.put(threadId, ret);
        }
        return ret;
    }

    /**
     * Contribution name used when addDeployDirectoryMsg receives null.
     */
    public static String DOMAIN_CONTRIBUTION_NAME = "$domain";
    
    public static String EAR_CONTRIBUTION_NAME = "$ear";

    
    public static void addDeployDirectoryMsg(String contributionName, String srcDirPath, String[]includefilter, String[] excludefilter, String destRootPath) {
        if (contributionName == null) {
            contributionName = DOMAIN_CONTRIBUTION_NAME;
        }
        // The listed paths are taken as relative to srcDirPath, since each one is joined back onto
        // both the source and destination roots.
        String[] filepaths = FileUtil.listFiles(srcDirPath, includefilter, excludefilter);
        
        for (String filepath : filepaths) {
            String relativePath = filepath;
            // The recorded relative path is recomputed from the absolute source path and
            // srcDirPath by getRelativePath.
            addDeployFileMsg(contributionName, new File(srcDirPath, relativePath).getAbsolutePath(), srcDirPath, new File(destRootPath, relativePath)
                            .getAbsolutePath(), destRootPath);
        }
    }
    
    public static void addDeployWarDirectoryMsg(String srcDirPath, String[]includefilter, String[] excludefilter, String destRootPath) {

        String[] filepaths = FileUtil.listFiles(srcDirPath, includefilter, excludefilter);
       
        // Both forms are checked because listed paths may or may not start with a separator.
        String classesPrefix = "WEB-INF" + File.separator + "classes" + File.separator;
        String rootedClassesPrefix =  File.separator +"WEB-INF" + File.separator + "classes" + File.separator;
        for (String filepath : filepaths) {
            String relativePath = filepath;
            // 对于WEB-INF/classes目录下的class文件, 直接加到$ear中显示，以和诸如：/WEB-INF/classes/service/person/Person.class区分。
            if (filepath.endsWith(".class")) {
                if (filepath.startsWith(classesPrefix)) {
                    // Cutting at length - 1 keeps the separator: with "/",
                    // "WEB-INF/classes/a/B.class" (prefix length 16) becomes "/a/B.class".
                    relativePath = filepath.substring(classesPrefix.length() - 1);
                    // Uses the overload that takes the relative path directly; the source File
                    // only feeds the category lookup, and the destination keeps the full war path.
                    addDeployFileMsg(Thread.currentThread().getId(), EAR_CONTRIBUTION_NAME,
                                     null,
                                     relativePath,
                                     new File(srcDirPath, relativePath),
                                     new File(destRootPath, filepath));
                    continue;
                }else if(filepath.startsWith(rootedClassesPrefix)){
                    // The rooted form gives the same result: "/WEB-INF/classes/a/B.class" (prefix
                    // length 17) becomes "/a/B.class" via substring(16).
                    relativePath = filepath.substring(rootedClassesPrefix.length() - 1);
                    addDeployFileMsg(Thread.currentThread().getId(), EAR_CONTRIBUTION_NAME,
                                     null,
                                     relativePath,
                                     new File(srcDirPath, relativePath),
                                     new File(destRootPath, filepath));
                    continue;
                }
            }
            // Everything else, including class files outside WEB-INF/classes, is recorded under
            // $ear with its path relative to the war root.
            addDeployFileMsg(EAR_CONTRIBUTION_NAME,
                             new File(srcDirPath, relativePath).getAbsolutePath(),
                             srcDirPath,
                             new File(destRootPath, relativePath).getAbsolutePath(),
                             destRootPath);
            
        }
    }

    private static void addDeployFileMsg(String contributionName,
                                           String srcPath, String srcRootPath,
                                           String destPath, String destRootPath) {
        // A null category makes the record use the category derived from the source file.
        addDeployFileMsg(contributionName, null, srcPath, srcRootPath, destPath, destRootPath);
    }
    
    public static void addDeployFileMsg(String contributionName,
            IDeployFileCategory category,
            String srcPath, String srcRootPath,
            String destPath, String destRootPath) {
        // Public entry point; records go to the calling thread's collection.
        addDeployFileMsg(Thread.currentThread().getId(),
                contributionName,
                category,
                new File(srcPath),
                new File(srcRootPath),
                new File(destPath),
                new File(destRootPath));
    }

    private static void addDeployFileMsg(long threadId, String contributionName,
                                           IDeployFileCategory category,
                                           File srcPath, File srcRootPath,
                                           File destPath, File destRootPath) {
        DeployFileMsgs msgs = getMsgs(threadId);
        if (category == null) {
            // The category is derived from the source file when the caller gives none.
            category = DeployFileCategorys.getCategory(srcPath);
        }

        String relativePath = getRelativePath(srcPath, srcRootPath);
        // Only the destination goes into the message text; the source is represented by the
        // relative path.
        String msg = createMsg(destPath);

        // Stored under contribution name, category and relative path.
        msgs.addMsg(contributionName, category, relativePath, msg);
    }
    
    private static void addDeployFileMsg(long threadId, String contributionName,
                                         IDeployFileCategory category,
                                         String relativePath,
                                         File srcPath, File destPath) {
    DeployFileMsgs msgs = getMsgs(threadId);
    if (category == null) {
        category = DeployFileCategorys.getCategory(srcPath);
    }

    // Same as the other overload, except that the relative path comes from the caller instead of
    // being computed.
    String msg = createMsg(destPath);

    msgs.addMsg(contributionName, category, relativePath, msg);
}

    private static String createMsg( File destPath) {
        // Gives text of the form " copy to [local IP] -- 'absolute destination'", with the IP
        // taken from the server context at call time.
        return " copy to [" + ServerContext.getInstance().getLocalIP() + "] -- '" + destPath.getAbsolutePath() + "'";
    }

    private static String getRelativePath(File srcPath, File srcRootPath) {
        // FilenameUtil takes the root first, then the file.
        return FilenameUtil.getRelativePath(srcRootPath, srcPath);
    }
}
