/*
 * Orders MediaFile objects ascending by getSize(), the value CacheCleaner reads as a time in
 * seconds, so the oldest stamp comes first.
 */
package com.soldator.wechatclear.Class;

import com.soldator.wechatclear.model.MediaFile;

import java.util.Comparator;

public class CacheTimeAscComparator implements Comparator {




    public int compareCacheTimes(MediaFile f1, MediaFile f2) {
        if (f1.getSize() > f2.getSize()) {
            return 1;
        } else if (f1.getSize() < f2.getSize()) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        MediaFile f1 = (MediaFile) obj1;
        MediaFile f2 = (MediaFile) obj2;
        return compareCacheTimes(f1, f2);
    }
}
