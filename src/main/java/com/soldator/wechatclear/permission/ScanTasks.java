/*
 * Creates unstarted threads that pass folder paths to ScanEngine.scanner, and each thread gives
 * its own threadName as the second argument of every call. The paths come either from fixed
 * folders under external storage or from the caller's appNames and childPath. sortAll then sorts
 * the lists held by SaveData in place with one comparator chosen from SettingsPrefs. It sorts only
 * what SaveData holds when it is called, so lists filled afterwards stay unsorted.
 */
package com.soldator.wechatclear.permission;

import android.content.Context;
import android.os.Environment;

import com.soldator.wechatclear.Class.CacheSizeAscComparator;
import com.soldator.wechatclear.Class.CacheSizeDescComparator;
import com.soldator.wechatclear.Class.CacheTimeAscComparator;
import com.soldator.wechatclear.Class.CacheTimeDescComparator;
import com.soldator.wechatclear.Class.SaveData;
import com.soldator.wechatclear.ScanEngine;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScanTasks {
    /**
     * Returns the thread unstarted; no scanning happens until the caller calls start.
     */
    public static Thread createScanThread(List<String> appNames, String childPath, String threadName) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the name weDownloadImage ignores appNames and childPath; it scans four
                // fixed folders under external storage in turn.
                if ("weDownloadImage".equals(threadName)) {
                    ScanEngine.scanner(Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg/WeiXin", threadName);
                    ScanEngine.scanner(Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg/WeChat", threadName);
                    ScanEngine.scanner(Environment.getExternalStorageDirectory().getPath() + "/Pictures/WeiXin", threadName);
                    ScanEngine.scanner(Environment.getExternalStorageDirectory().getPath() + "/Pictures/WeChat", threadName);
                } else {
                    // Every other name scans each appNames entry in list order, so entries must be
                    // full base paths, and an empty list scans nothing.
                    for (int j = 0; j < appNames.size(); j++) {
                        // Paths are joined by plain concatenation, so childPath needs its own
                        // leading slash.
                        ScanEngine.scanner(appNames.get(j) + childPath, threadName);
                    }
                }
            }
        });
    }

    /**
     * Picks one comparator for every list, with date or size as the key and ascending or
     * descending as the order.
     */
    public static void sortAll(Context context) {
        Comparator comparator;
        if (SettingsPrefs.isCacheDateComparator(context) && SettingsPrefs.isCacheAscending(context)) {
            comparator = new CacheTimeAscComparator();
        } else if (SettingsPrefs.isCacheDateComparator(context) && SettingsPrefs.isCacheDescending(context)) {
            comparator = new CacheTimeDescComparator();
        } else if (SettingsPrefs.isCacheSizeComparator(context) && SettingsPrefs.isCacheAscending(context)) {
            comparator = new CacheSizeAscComparator();
        } else if (SettingsPrefs.isCacheSizeComparator(context) && SettingsPrefs.isCacheDescending(context)) {
            comparator = new CacheSizeDescComparator();
        } else {
            // Fallback when the settings match none of the four pairs above, for example the size
            // key with neither order set.
            comparator = new CacheTimeDescComparator();
        }
        // Each list is sorted in place only when its getter returns non-null; a single try wraps
        // them all, so an exception from one sort is printed and skips every list after it.
        try {
            if (SaveData.getTimDownloadImage() != null) {
                Collections.sort(SaveData.getTimDownloadImage(), comparator);
            }
            if (SaveData.getTimDownloadVideo() != null) {
                Collections.sort(SaveData.getTimDownloadVideo(), comparator);
            }
            if (SaveData.getTimVoice() != null) {
                Collections.sort(SaveData.getTimVoice(), comparator);
            }
            if (SaveData.getTimImage() != null) {
                Collections.sort(SaveData.getTimImage(), comparator);
            }
            if (SaveData.getTimVideo() != null) {
                Collections.sort(SaveData.getTimVideo(), comparator);
            }
            if (SaveData.getQqVoice() != null) {
                Collections.sort(SaveData.getQqVoice(), comparator);
            }
            if (SaveData.getQqVideo() != null) {
                Collections.sort(SaveData.getQqVideo(), comparator);
            }
            if (SaveData.getQqImage() != null) {
                Collections.sort(SaveData.getQqImage(), comparator);
            }
            if (SaveData.getQqDownloadImage() != null) {
                Collections.sort(SaveData.getQqDownloadImage(), comparator);
            }
            if (SaveData.getQzoneVideo() != null) {
                Collections.sort(SaveData.getQzoneVideo(), comparator);
            }
            if (SaveData.getQzoneImage() != null) {
                Collections.sort(SaveData.getQzoneImage(), comparator);
            }
            if (SaveData.getQqDownloadVideo() != null) {
                Collections.sort(SaveData.getQqDownloadVideo(), comparator);
            }
            // These two lists are sorted together and only when both are non-null; if either is
            // null, neither is sorted.
            if (SaveData.getSnsImage() != null && SaveData.getSnsVideo() != null) {
                Collections.sort(SaveData.getSnsImage(), comparator);
                Collections.sort(SaveData.getSnsVideo(), comparator);
            }
            if (SaveData.getWeImage() != null) {
                Collections.sort(SaveData.getWeImage(), comparator);
            }
            if (SaveData.getWeVideo() != null) {
                Collections.sort(SaveData.getWeVideo(), comparator);
            }
            if (SaveData.getWeVoice() != null) {
                Collections.sort(SaveData.getWeVoice(), comparator);
            }
            if (SaveData.getWeDownloadImage() != null) {
                Collections.sort(SaveData.getWeDownloadImage(), comparator);
            }
            if (SaveData.getWeDownloadVideo() != null) {
                Collections.sort(SaveData.getWeDownloadVideo(), comparator);
            }
            if (SaveData.getWeWorkDownloadImage() != null) {
                Collections.sort(SaveData.getWeWorkDownloadImage(), comparator);
            }
            if (SaveData.getWeWorkDownloadVideo() != null) {
                Collections.sort(SaveData.getWeWorkDownloadVideo(), comparator);
            }
            if (SaveData.getWeWorkImage() != null) {
                Collections.sort(SaveData.getWeWorkImage(), comparator);
            }
            if (SaveData.getWeWorkVideo() != null) {
                Collections.sort(SaveData.getWeWorkVideo(), comparator);
            }
            if (SaveData.getWeWorkVoice() != null) {
                Collections.sort(SaveData.getWeWorkVoice(), comparator);
            }
            if (SaveData.getWeWorkEmoji() != null) {
                Collections.sort(SaveData.getWeWorkEmoji(), comparator);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an unstarted thread in which threadName chooses the fixed folders to scan; appNames
     * is read only by one branch.
     */
    public static Thread createQqScanThread(List<String> appNames, String childPath, String threadName) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                // The only branch that uses appNames appends /ptt to each entry and passes the
                // literal qqVoice, which equals threadName here.
                if ("qqVoice".equals(threadName)) {
                    for (int j = 0; j < appNames.size(); j++) {
                        ScanEngine.scanner(appNames.get(j) + "/ptt", "qqVoice");
                    }
                } else if ("qzoneVideo".equals(threadName)) {
                    // These two names each scan a single fixed folder under Android/data.
                    ScanEngine.scanner(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mobileqq/qzone/video_cache", threadName);
                } else if ("qzoneImage".equals(threadName)) {
                    ScanEngine.scanner(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.qzone/cache/imageV2", threadName);
                } else if ("qqDownloadImage".equals(threadName)) {
                    // Four folders, two under Android/data and two directly under the storage
                    // root, are scanned one after another under the same name.
                    ScanEngine.scanner(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/photo", threadName);
                    ScanEngine.scanner(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mobileqq/Tencent/QQ_Images", threadName);
                    ScanEngine.scanner(Environment.getExternalStorageDirectory().getPath() + "/tencent/MobileQQ/photo", threadName);
                    ScanEngine.scanner(Environment.getExternalStorageDirectory().getPath() + "/tencent/QQ_Images", threadName);
                } else if ("qqDownloadVideo".equals(threadName)) {
                    // One public folder and one app folder are scanned under the same name.
                    ScanEngine.scanner(Environment.getExternalStorageDirectory().getPath() + "/Movies", threadName);
                    ScanEngine.scanner(Environment.getExternalStorageDirectory().getPath() + "/tencent/QQ_Video", threadName);
                } else if ("qqImage".equals(threadName)) {
                    ScanEngine.scanner(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mobileqq/Tencent/diskcache", threadName);
                    ScanEngine.scanner(Environment.getExternalStorageDirectory().getPath() + "/tencent/diskcache", threadName);
                } else {
                    // Any other name scans childPath under two roots, one under Android/data and
                    // one at top level. Both roots already end with a slash, so childPath must not
                    // start with one here, unlike in createScanThread and createPathScanThread.
                    ScanEngine.scanner(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mobileqq/Tencent/" + childPath, threadName);
                    ScanEngine.scanner(Environment.getExternalStorageDirectory().getPath() + "/tencent/" + childPath, threadName);
                }
            }
        });
    }


    /**
     * Returns an unstarted thread in which each name is tested in its own if block. The names are
     * distinct, so at most one branch runs, and a name that matches none ends the thread without
     * scanning.
     */
    public static Thread createTimScanThread(List<String> appNames, String childPath, String threadName) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                // The storage root is read once; the three image and video names scan root +
                // childPath, so childPath needs a leading slash.
                String path = Environment.getExternalStorageDirectory().getPath();
                if ("timDownloadImage".equals(threadName)) {
                    ScanEngine.scanner(path + childPath, threadName);

                }
                if ("timDownloadVideo".equals(threadName)) {

                }

                if ("timVoice".equals(threadName)) {
                    // Voice scans each appNames entry with /ptt appended and ignores childPath.
                    for (int j = 0; j < appNames.size(); j++) {
                        ScanEngine.scanner(appNames.get(j) + "/ptt", threadName);
                    }
                }

                if ("timImage".equals(threadName)) {
                    ScanEngine.scanner(path + childPath, threadName);
                }
                if ("timVideo".equals(threadName)) {
                    ScanEngine.scanner(path + childPath, threadName);
                }
            }
        });
    }

    /**
     * Returns an unstarted thread that ignores appNames and makes one scan of the storage root +
     * childPath under threadName.
     */
    public static Thread createPathScanThread(List<String> appNames, String childPath, String threadName) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                ScanEngine.scanner(Environment.getExternalStorageDirectory().getPath() + childPath, threadName);
            }
        });
    }
}
