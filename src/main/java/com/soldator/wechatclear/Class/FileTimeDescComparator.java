/*
 * Orders File objects for sorting with directories still before files, and within each group by
 * lastModified, newest first; compare casts both arguments and delegates to compareFiles.
 */
package com.soldator.wechatclear.Class;

import java.io.File;
import java.util.Comparator;

//比较文件时间(降序)
public class FileTimeDescComparator implements Comparator {

    public int compareFiles(File file1, File file2) {
        if (file1.isDirectory() && file2.isDirectory()) {
            if (file1.lastModified() > file2.lastModified()) {
                return -1;
            } else if (file1.lastModified() < file2.lastModified()) {
                return 1;
            } else {
                return 0;
            }
        } else if (file1.isDirectory() && file2.isFile()) {
            // Only the time order is reversed in this class, not the group order, so directories
            // stay first.
            return -1;
        } else if (file1.isFile() && file2.isDirectory()) {
            return 1;
        } else if (file1.isFile() && file2.isFile()) {
            if (file1.lastModified() > file2.lastModified()) {
                return -1;
            } else if (file1.lastModified() < file2.lastModified()) {
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // A non-File argument throws ClassCastException at this cast.
        return compareFiles((File) o1, (File) o2);
    }
}
