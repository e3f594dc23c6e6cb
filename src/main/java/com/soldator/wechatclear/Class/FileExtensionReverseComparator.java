/*
 * Reverses FileExtensionComparator's order within each group. Directories still come before files,
 * but directory names, file extensions and, for equal extensions, file names run from last to
 * first. Pairs involving a path that is neither a file nor a directory compare as 0.
 */
package com.soldator.wechatclear.Class;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class FileExtensionReverseComparator implements Comparator {

    public int compareFileExtensionsReversed(File file1, File file2) {
        String fileExtension1 = file1.getName().substring(file1.getName().lastIndexOf(".") + 1, file1.getName().length()).toLowerCase(Locale.getDefault());
        String fileExtension2 = file2.getName().substring(file2.getName().lastIndexOf(".") + 1, file2.getName().length()).toLowerCase(Locale.getDefault());

        // A name with no dot takes the whole name as its extension and is given "1", so here it
        // sorts after lettered extensions: "a.txt" comes before "readme".
        if (fileExtension1.equalsIgnoreCase(file1.getName())) {
            fileExtension1 = "1";
        }
        if (fileExtension2.equalsIgnoreCase(file2.getName())) {
            fileExtension2 = "1";
        }

        if (file1.isDirectory() && file2.isDirectory()) {
            return Collator.getInstance(Locale.CHINESE).compare(file2.getName(), file1.getName());
        } else if (file1.isDirectory() && file2.isFile()) {
            return -1;
        } else if (file1.isFile() && file2.isDirectory()) {
            return 1;
        } else if (file1.isFile() && file2.isFile()) {
            // Swapping the operands gives descending code-unit order of extensions.
            int extensionCompare = fileExtension2.compareTo(fileExtension1);
            if (!fileExtension1.equals(fileExtension2)) {
                return extensionCompare;
            }
            return Collator.getInstance(Locale.CHINESE).compare(file2.getName(), file1.getName());
        } else {
            return 0;
        }
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        File file1 = (File) obj1;
        File file2 = (File) obj2;
        return compareFileExtensionsReversed(file1, file2);
    }
}
