/*
 * Walks a contribution directory recursively, skipping entries named .lock and excluded names, and
 * passes each remaining file to processResource. The exclusion patterns come from
 * RuntimeHelper.getExcludedFile. They are parsed once into static lists shared by every instance
 * and reused until clear resets them.
 */
package com.peldelia.runtime.resource.impl.monitor;

import com.allavan.system.utility.StringUtil;
import com.peldelia.ext.runtime.resource.RuntimeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContributionDirScanImpl extends AbstractContributionDirScan {
    
    /**
     * A null value means the patterns have not been parsed yet.
     */
    private static List<String> dirExclude = null;

    private static List<String> fileExclude = null;
    
    public ContributionDirScanImpl(File dir,boolean isFirst){
        super(dir,isFirst);
    }
    
    protected void processDir(File dir) {

        // The filter removes .lock entries at every level, because processDir recurses with the
        // same filter.
        File[] subFiles = dir.listFiles(new LockFilenameFilter());
        
        if(subFiles!=null){
            for(File subFile:subFiles){
                if(isExclude(subFile)){
                    continue;
                }
                if (subFile.isDirectory()) {
                    processDir(subFile);
                } else {
                    processResource(subFile);
                }
            }
        }
    }

    private boolean isExclude(File file) {
        // Patterns are parsed on the first check, and parseExcludeFile sets both lists.
        if (dirExclude == null) {
            parseExcludeFile();
        }

        String fileName = file.getName();
        // ignore excluded folders
        if (file.isDirectory()) {
            // Directories are excluded only when the whole name matches a pattern exactly.
            if (dirExclude.contains(fileName)) {
                return true;
            }
        } else {

            for (String pattern : fileExclude) {
                // ignore file type
                if (pattern.indexOf("*.") == 0) {
                    String suffix = pattern.substring(2);
                    int suffixIndex = fileName.lastIndexOf(".");
                    if (suffixIndex < 0) {
                        if (suffix == null) {
                            return true;
                        }
                        continue;
                    }
                    // Only the text after the last dot is compared. For example, "archive.tar.gz"
                    // yields "gz", which does not match the pattern "*.tar.gz".
                    String fileSuffix = fileName.substring(suffixIndex + 1);
                    if (fileSuffix == null && suffix == null) {
                        return true;
                    }
                    if ((fileSuffix != null) && (suffix != null)
                            && fileSuffix.equals(suffix)) {
                        return true;
                    }
                }

            }
        }
        return false;
    }
    
    private void parseExcludeFile() {
        fileExclude = new ArrayList<String>();
        dirExclude = new ArrayList<String>();
        String excludeFile = RuntimeHelper.getExcludedFile();
        if(excludeFile!=null){
            // Patterns are separated by "|". Any token containing "*." becomes a file pattern and
            // every other token a directory name. For example, "bin|*.class" excludes directories
            // named bin and files ending in .class.
            String[] excludes = StringUtil.tokenizeToStringArray(excludeFile, "|",
                    true, true);
            for (String pattern : excludes) {
                if (pattern == null) {
                    continue;
                }
                if (pattern.indexOf("*.") > -1) {
                    fileExclude.add(pattern.trim());
                } else {
                    dirExclude.add(pattern.trim());
                }
            }
        }
    }
    
    /**
     * Clearing makes the next isExclude call reparse the setting, so a changed exclusion value
     * takes effect.
     */
    public static void clear() {
        if (dirExclude != null) {
            dirExclude.clear();
            dirExclude = null;
        }
        if (fileExclude != null) {
            fileExclude.clear();
            fileExclude = null;
        }
    }
}
