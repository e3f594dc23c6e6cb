/*
 * Sorts File objects with directories first, then orders two directories or two files by name with
 * a Chinese-locale Collator.
 */
package com.soldator.wechatclear.Class;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class FileNameComparator implements Comparator {

    public int compareFileNames(File file1, File file2) {
        if (!file1.isDirectory() || !file2.isDirectory()) {
            if (file1.isDirectory() && file2.isFile()) {
                return -1;
            }
            if (file1.isFile() && file2.isDirectory()) {
                return 1;
            }
            // Reaching here means at least one path is neither a file nor a directory, for example
            // a missing one, and the pair counts as equal.
            if (!file1.isFile() || !file2.isFile()) {
                return 0;
            }
        }
        return Collator.getInstance(Locale.CHINESE).compare(file1.getName(), file2.getName());
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        File file1 = (File) obj1;
        File file2 = (File) obj2;
        return compareFileNames(file1, file2);
    }
}
