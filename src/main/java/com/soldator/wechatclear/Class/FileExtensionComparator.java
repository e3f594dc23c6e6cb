/*
 * Sorts File objects with directories before files. Directories are ordered by name, and files by
 * lowercased extension and then by name, with names compared by a Chinese-locale Collator. Any
 * pair involving a path that is neither a file nor a directory, such as a missing one, compares as
 * 0.
 */
package com.soldator.wechatclear.Class;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class FileExtensionComparator implements Comparator {

    public int compareFileExtensions(File file1, File file2) {

        // Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole name
        // is taken.
        String fileExtension1 = file1.getName().substring(file1.getName().lastIndexOf(".") + 1, file1.getName().length()).toLowerCase(Locale.getDefault());
        String fileExtension2 = file2.getName().substring(file2.getName().lastIndexOf(".") + 1, file2.getName().length()).toLowerCase(Locale.getDefault());

        // That no-dot case is replaced by "1", which sorts before lowercase letters in String
        // order, so "readme" ("1") comes before "a.txt" ("txt").
        if (fileExtension1.equalsIgnoreCase(file1.getName())) {
            fileExtension1 = "1";
        }
        if (fileExtension2.equalsIgnoreCase(file2.getName())) {
            fileExtension2 = "1";
        }

        if (file1.isDirectory() && file2.isDirectory()) {
            return Collator.getInstance(Locale.CHINESE).compare(file1.getName(), file2.getName());
        } else if (file1.isDirectory() && file2.isFile()) {
            return -1;
        } else if (file1.isFile() && file2.isDirectory()) {
            return 1;
        } else if (file1.isFile() && file2.isFile()) {
            // Extensions are ordered by UTF-16 code unit, not by the Collator.
            int extensionCompare = fileExtension1.compareTo(fileExtension2);
            if (!fileExtension1.equals(fileExtension2)) {
                return extensionCompare;
            }
            return Collator.getInstance(Locale.CHINESE).compare(file1.getName(), file2.getName());
        } else {
            return 0;
        }
    }

    @Override
    public int compare(Object obj1, Object obj2) {

        File file1 = (File) obj1;
        File file2 = (File) obj2;

        return compareFileExtensions(file1, file2);
    }
}
