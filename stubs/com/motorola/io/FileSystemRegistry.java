/*
 * Stand-in for the Motorola handset's file system (com.motorola.io), which no registry serves:
 * the roots are the sub-folders of the folder named by the system property motorola.fs.root.
 */
package com.motorola.io;

import java.io.File;
import java.util.Arrays;

public class FileSystemRegistry {

    /** The roots as "/a/", "/b/", ... in name order. */
    public static String[] listRoots() {
        File[] folders = new File(System.getProperty("motorola.fs.root")).listFiles();
        if (folders == null) {
            return new String[0];
        }
        Arrays.sort(folders);
        int count = 0;
        String[] roots = new String[folders.length];
        for (int i = 0; i < folders.length; i++) {
            if (folders[i].isDirectory()) {
                roots[count++] = "/" + folders[i].getName() + "/";
            }
        }
        return Arrays.copyOf(roots, count);
    }
}
