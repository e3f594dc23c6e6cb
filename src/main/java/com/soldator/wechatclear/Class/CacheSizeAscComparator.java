/*
 * Orders MediaFile objects ascending by getTime(), the value CacheCleaner subtracts as an entry's
 * size. An element that is not a MediaFile causes a ClassCastException in compare.
 */
package com.soldator.wechatclear.Class;

import com.soldator.wechatclear.model.MediaFile;

import java.util.Comparator;

public class CacheSizeAscComparator implements Comparator {



    public int compareCacheSizes(MediaFile f1, MediaFile f2) {
        if (f1.getTime() > f2.getTime()) {
            return 1;
        } else if (f1.getTime() < f2.getTime()) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        MediaFile f1 = (MediaFile) obj1;
        MediaFile f2 = (MediaFile) obj2;
        return compareCacheSizes(f1, f2);
    }
}
