/*
 * Like FileNameComparator, puts directories before files, but names within each group run in
 * reverse Chinese-locale Collator order because the operands are swapped.
 */
package com.soldator.wechatclear.Class;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class FileNameReverseComparator implements Comparator {

    public int compareFileNamesReversed(File file1, File file2) {
        if (!file1.isDirectory() || !file2.isDirectory()) {
            if (file1.isDirectory() && file2.isFile()) {
                return -1;
            }
            if (file1.isFile() && file2.isDirectory()) {
                return 1;
            }
            // A pair with a path that is neither a file nor a directory, such as a missing one,
            // compares as equal.
            if (!file1.isFile() || !file2.isFile()) {
                return 0;
            }
        }
        return Collator.getInstance(Locale.CHINESE).compare(file2.getName(), file1.getName());
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        File file1 = (File) obj1;
        File file2 = (File) obj2;
        return compareFileNamesReversed(file1, file2);
    }
}
