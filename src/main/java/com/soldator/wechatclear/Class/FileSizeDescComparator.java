/*
 * Sorts File objects with directories still before files, but sorts each group by File.length()
 * descending, so a 20-byte file comes before a 10-byte one.
 */
package com.soldator.wechatclear.Class;

import java.io.File;
import java.util.Comparator;

public class FileSizeDescComparator implements Comparator {



    public int compareFileSizesDescending(File file1, File file2){
        // File.length() on a directory depends on the platform, so directory order follows
        // whatever value it reports.
        if(file1.isDirectory() && file2.isDirectory()) {
            if(file1.length() > file2.length()) {
                return -1;
            } else if(file1.length() < file2.length()) {
                return 1;
            } else {
                return 0;
            }
        } else if(file1.isDirectory() && file2.isFile()) {
            return -1;
        } else if(file1.isFile() && file2.isDirectory()) {
            return 1;
        } else if(file1.isFile() && file2.isFile()) {
            if(file1.length() > file2.length()) {
                return -1;
            } else if(file1.length() < file2.length()) {
                return 1;
            } else {
                return 0;
            }
        } else {
            // If either path is neither a file nor a directory, such as a missing one, the pair
            // compares as equal.
            return 0;
        }

    }



    @Override
    public int compare(Object obj1, Object obj2) {

        File file1 = (File) obj1;
        File file2 = (File) obj2;

        return compareFileSizesDescending(file1, file2);
    }
}
