/*
 * Orders MediaFile objects descending by getTime(), the value CacheCleaner treats as size, so the
 * largest come first.
 */
package com.soldator.wechatclear.Class;

import com.soldator.wechatclear.model.MediaFile;

import java.util.Comparator;

public class CacheSizeDescComparator implements Comparator {


    public int compareCacheSizesDescending(MediaFile file1, MediaFile file2) {
        // A null on either side compares as equal instead of throwing.
        if (file1 == null || file2 == null) {
            return 0;
        }
        if (file1.getTime() > file2.getTime()) {
            return -1;
        } else if (file1.getTime() < file2.getTime()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        MediaFile file1 = (MediaFile) obj1;
        MediaFile file2 = (MediaFile) obj2;
        return compareCacheSizesDescending(file1, file2);
    }
}
