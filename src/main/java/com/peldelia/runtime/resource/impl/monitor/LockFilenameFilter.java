/*
 * Filename filter that rejects exactly the name ".lock", matching case-sensitively, and accepts
 * every other entry, so directory listings leave out lock files.
 */
package com.peldelia.runtime.resource.impl.monitor;

import java.io.File;
import java.io.FilenameFilter;

public class LockFilenameFilter implements FilenameFilter {

    public boolean accept(File dir, String name) {
        if (name.equals(".lock")) {
            return false;
        } else {
            return true;
        }
    }

}
