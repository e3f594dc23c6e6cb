/*
 * Holds one process-wide tally of scanned media files, split by key string: each key has a
 * synchronized list of MediaFile entries and an AtomicLong byte counter. addFile takes a path,
 * time, size and key, appends a MediaFile to the matching list, and adds its size to that key's
 * counter and, unless the key is a download key, to totalSize. The static getters hand out the
 * live lists and current counter values, the setters swap in new counters, and CleanAllData
 * empties every list and zeroes every counter so a new pass starts from nothing. All state is
 * static, so every caller and every SaveData instance sees the same data.
 */
package com.soldator.wechatclear.Class;

import com.soldator.wechatclear.model.MediaFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * addFile is the one instance method, but it writes only static fields, so which instance it is
 * called on makes no difference.
 */
public class SaveData {
    //微信
    public static final String SNS_VIDEO = "SnsVideo";
    /**
     * Like SNS_VIDEO, the values in this group and the QQ group start with a capital, while
     * addFile compares lower-case-first keys such as "snsImage" with case-sensitive equals, so
     * these values match no list when passed as type.
     */
    public static final String SNS_IMAGE = "SnsImage";
    public static final String WE_IMAGE = "WeImage";
    public static final String WE_VIDEO = "WeVideo";
    public static final String WE_VOICE = "WeVoice";
    //QQ
    public static final String QQ_IMAGE = "QqImage";
    public static final String QQ_VOICE = "QqVoice";
    public static final String QQ_VIDEO = "QqVideo";
    public static final String QZONE_IMAGE = "QzoneImage";
    public static final String QZONE_VIDEO = "QzoneVideo";
    //TIM
    public static final String TIM_VOICE = "timVoice";
    /**
     * The tim constants, like the weWork ones below, hold exactly the strings addFile tests, so
     * they can be passed to it as type.
     */
    public static final String TIM_VIDEO = "timVideo";
    public static final String TIM_IMAGE = "timImage";
    //企业微信
    public static final String WEWORK_IMAGE = "weWorkImage";
    public static final String WEWORK_VOICE = "weWorkVoice";
    public static final String WEWORK_VIDEO = "weWorkVideo";
    public static final String WEWORK_EMOJI = "weWorkEmoji";

    /**
     * Files added under the key "cache", which has no constant; paired with cacheSize.
     * Collections.synchronizedList serializes single add and clear calls from scanning threads,
     * but iterating any of these lists still needs a synchronized block on the list itself.
     */
    static List<MediaFile> cachePath = Collections.synchronizedList(new ArrayList<>());

    static List<MediaFile> snsImage = Collections.synchronizedList(new ArrayList<>());
    static List<MediaFile> snsVideo = Collections.synchronizedList(new ArrayList<>());
    static List<MediaFile> weVoice = Collections.synchronizedList(new ArrayList<>());
    static List<MediaFile> weImage = Collections.synchronizedList(new ArrayList<>());
    static List<MediaFile> weVideo = Collections.synchronizedList(new ArrayList<>());
    /**
     * This and the other lists whose names contain Download get entries from addFile like any
     * other list, but their sizes never reach totalSize.
     */
    static List<MediaFile> weDownloadImage = Collections.synchronizedList(new ArrayList<MediaFile>());//微信下载图片
    static List<MediaFile> weDownloadVideo = Collections.synchronizedList(new ArrayList<MediaFile>());//微信下载视频

    static List<MediaFile> qqVoice = Collections.synchronizedList(new ArrayList<MediaFile>());//QQ语音
    static List<MediaFile> qqVideo = Collections.synchronizedList(new ArrayList<MediaFile>());//QQ视频
    static List<MediaFile> qqImage = Collections.synchronizedList(new ArrayList<MediaFile>());//QQ图片
    static List<MediaFile> qqDownloadImage = Collections.synchronizedList(new ArrayList<MediaFile>());//QQ下载图片
    static List<MediaFile> qqDownloadVideo = Collections.synchronizedList(new ArrayList<MediaFile>());

    static List<MediaFile> qzoneImage = Collections.synchronizedList(new ArrayList<MediaFile>());//QQ空间图片
    static List<MediaFile> qzoneVideo = Collections.synchronizedList(new ArrayList<MediaFile>());//QQ空间视频

    static List<MediaFile> timVoice = Collections.synchronizedList(new ArrayList<MediaFile>());
    static List<MediaFile> timVideo = Collections.synchronizedList(new ArrayList<MediaFile>());
    static List<MediaFile> timImage = Collections.synchronizedList(new ArrayList<MediaFile>());
    static List<MediaFile> timDownloadImage = Collections.synchronizedList(new ArrayList<MediaFile>());//TIM下载图片
    static List<MediaFile> timDownloadVideo = Collections.synchronizedList(new ArrayList<MediaFile>());//TIM下载视频

    static List<MediaFile> weWorkVoice = Collections.synchronizedList(new ArrayList<MediaFile>());//WW语音
    static List<MediaFile> weWorkVideo = Collections.synchronizedList(new ArrayList<MediaFile>());
    static List<MediaFile> weWorkImage = Collections.synchronizedList(new ArrayList<MediaFile>());//图片
    static List<MediaFile> weWorkDownloadImage = Collections.synchronizedList(new ArrayList<MediaFile>());//WW下载图片
    static List<MediaFile> weWorkDownloadVideo = Collections.synchronizedList(new ArrayList<MediaFile>());//WW下载视频
    static List<MediaFile> weWorkEmoji = Collections.synchronizedList(new ArrayList<MediaFile>());//WW表情



    /**
     * One counter per list: addFile raises a list and its counter together, so each counter equals
     * the sum of sizes in its list until a setter replaces it or CleanAllData runs. AtomicLong
     * lets concurrent addFile calls add without losing updates.
     */
    static AtomicLong cacheSize = new AtomicLong();

    static AtomicLong snsImageSize = new AtomicLong();
    static AtomicLong snsVideoSize = new AtomicLong();
    static AtomicLong weImageSize = new AtomicLong();
    static AtomicLong weVoiceSize = new AtomicLong();
    static AtomicLong weVideoSize = new AtomicLong();
    static AtomicLong weDownloadImageSize = new AtomicLong();
    static AtomicLong weDownloadVideoSize = new AtomicLong();

    static AtomicLong qqVoiceSize = new AtomicLong();
    static AtomicLong qqVideoSize = new AtomicLong();
    static AtomicLong qqImageSize = new AtomicLong();
    static AtomicLong qqDownloadImageSize = new AtomicLong();
    static AtomicLong qqDownloadVideoSize = new AtomicLong();

    static AtomicLong qzoneImageSize = new AtomicLong();
    /**
     * Spelled qzoneVideoSzie; addFile fills it for key "qzoneVideo", getQzoneVideoSize reads it
     * and setQzoneVideoSzie replaces it.
     */
    static AtomicLong qzoneVideoSzie = new AtomicLong();

    static AtomicLong timVoiceSize = new AtomicLong();
    static AtomicLong timVideoSize = new AtomicLong();
    static AtomicLong timImageSize = new AtomicLong();
    static AtomicLong timDownloadImageSize = new AtomicLong();
    static AtomicLong timDownloadVideoSize = new AtomicLong();

    static AtomicLong weWorkVoiceSize = new AtomicLong();
    static AtomicLong weWorkVideoSize = new AtomicLong();
    static AtomicLong weWorkImageSize = new AtomicLong();
    static AtomicLong weWorkDownloadImageSize = new AtomicLong();
    static AtomicLong weWorkDownloadVideoSize = new AtomicLong();
    static AtomicLong weWorkEmojiSize = new AtomicLong();

    /**
     * Sum of every size passed to addFile, except those under the download keys it skips.
     * Types that match no list are still added here.
     */
    static AtomicLong totalSize = new AtomicLong();

    /**
     * Lists and counters are reset in separate steps with no shared lock, so list contents and
     * counters agree afterwards only if no addFile runs during the call.
     */
    public static void CleanAllData() {
        cachePath.clear();

        snsImage.clear();
        snsVideo.clear();
        weVoice.clear();
        weImage.clear();
        weVideo.clear();
        weDownloadImage.clear();
        weDownloadVideo.clear();

        qqVoice.clear();
        qqVideo.clear();
        qqImage.clear();
        qqDownloadImage.clear();
        qqDownloadVideo.clear();
        qzoneImage.clear();
        qzoneVideo.clear();

        timVoice.clear();
        timVideo.clear();
        timImage.clear();
        timDownloadImage.clear();
        timDownloadVideo.clear();

        weWorkImage.clear();
        weWorkVideo.clear();
        weWorkVoice.clear();
        weWorkDownloadImage.clear();
        weWorkDownloadVideo.clear();
        weWorkEmoji.clear();

        // Counters are zeroed in place with set(0), acting on whichever AtomicLong each field
        // holds at this moment, including one a setter put there.
        cacheSize.set(0);

        snsImageSize.set(0);
        snsVideoSize.set(0);
        weImageSize.set(0);
        weVoiceSize.set(0);
        weVideoSize.set(0);
        weDownloadImageSize.set(0);
        weDownloadVideoSize.set(0);

        qqVoiceSize.set(0);
        qqVideoSize.set(0);
        qqImageSize.set(0);
        qqDownloadImageSize.set(0);
        qqDownloadVideoSize.set(0);

        qzoneImageSize.set(0);
        qzoneVideoSzie.set(0);

        timVoiceSize.set(0);
        timVideoSize.set(0);
        timImageSize.set(0);
        timDownloadImageSize.set(0);
        timDownloadVideoSize.set(0);

        weWorkVideoSize.set(0);
        weWorkVoiceSize.set(0);
        weWorkImageSize.set(0);
        weWorkDownloadImageSize.set(0);
        weWorkDownloadVideoSize.set(0);
        weWorkEmojiSize.set(0);

        // With totalSize reset too, every size getter returns 0 and every list is empty until
        // addFile runs again.
        totalSize.set(0);
    }

    /**
     * 添加文件
     * */
    public void addFile(int time, int fileSizeInt, String path, String type) {
        // The size arrives as int, so one call can record at most 2147483647 bytes; widening to
        // long lets the counters sum far past that across many files.
        long fileSize = fileSizeInt;
        // time is passed through to MediaFile unchanged; nothing in this method reads it.
        MediaFile file = new MediaFile(path, time, fileSize);

        // The download keys (saved pictures and videos, which no clean deletes) stay out of
        // totalSize. For example, 1000 bytes under "weImage" raises both weImageSize and
        // totalSize by 1000, while under "qqDownloadImage" it raises only qqDownloadImageSize.
        if (!(type.equals("weDownloadVideo") || type.equals("weDownloadImage") || type.equals("qqDownloadImage") || type.equals("qqDownloadVideo")
                || type.equals("timDownloadImage") || type.equals("timDownloadVideo") || type.equals("weWorkDownloadImage") || type.equals("weWorkDownloadVideo"))) {
            // type has already been dereferenced by the check above, so a null type throws
            // NullPointerException before anything is recorded.
            totalSize.getAndAdd(fileSize);
        }

        // The checks below are separate ifs, not else-if, so every key is tested on each call;
        // since the keys are distinct, at most one list and counter change. A type matching none,
        // such as "SnsImage", has only been added to totalSize above.
        if (type.equals("cache")) {
            cachePath.add(file);
            cacheSize.getAndAdd(fileSize);
        }
        // weImageSize and totalSize both grow here, since "weImage" is not a download key.
        if (type.equals("weImage")) {
            weImage.add(file);
            weImageSize.getAndAdd(fileSize);
        }

        if (type.equals("snsImage")) {
            snsImage.add(file);
            snsImageSize.getAndAdd(fileSize);
        }
        if (type.equals("snsVideo")) {
            snsVideo.add(file);
            snsVideoSize.getAndAdd(fileSize);
        }
        if (type.equals("weVoice")) {
            weVoice.add(file);
            weVoiceSize.getAndAdd(fileSize);
        }
        if (type.equals("weVideo")) {
            weVideo.add(file);
            weVideoSize.getAndAdd(fileSize);
        }

        // Download keys still fill their own list and counter; only the totalSize step above
        // skipped them.
        if (type.equals("weDownloadImage")) {
            weDownloadImage.add(file);
            weDownloadImageSize.getAndAdd(fileSize);
        }
        if (type.equals("weDownloadVideo")) {
            weDownloadVideo.add(file);
            weDownloadVideoSize.getAndAdd(fileSize);
        }

        if (type.equals("qqVoice")) {
            qqVoice.add(file);
            qqVoiceSize.getAndAdd(fileSize);
        }
        if (type.equals("qqImage")) {
            qqImage.add(file);
            qqImageSize.getAndAdd(fileSize);
        }
        if (type.equals("qqVideo")) {
            qqVideo.add(file);
            qqVideoSize.getAndAdd(fileSize);
        }
        if (type.equals("qqDownloadImage")) {
            qqDownloadImage.add(file);
            qqDownloadImageSize.getAndAdd(fileSize);
        }
        if (type.equals("qqDownloadVideo")) {
            qqDownloadVideo.add(file);
            qqDownloadVideoSize.getAndAdd(fileSize);
        }
        // Key "qzoneVideo" feeds the counter spelled qzoneVideoSzie.
        if (type.equals("qzoneVideo")) {
            qzoneVideo.add(file);
            qzoneVideoSzie.getAndAdd(fileSize);
        }
        if (type.equals("qzoneImage")) {
            qzoneImage.add(file);
            qzoneImageSize.getAndAdd(fileSize);
        }

        if (type.equals("timVoice")) {
            timVoice.add(file);
            timVoiceSize.getAndAdd(fileSize);
        }
        // Like every key with Download in it, this one was left out of totalSize above.
        if (type.equals("timDownloadImage")) {
            timDownloadImage.add(file);
            timDownloadImageSize.getAndAdd(fileSize);
        }
        if (type.equals("timDownloadVideo")) {
            timDownloadVideo.add(file);
            timDownloadVideoSize.getAndAdd(fileSize);
        }
        if (type.equals("timImage")) {
            timImage.add(file);
            timImageSize.getAndAdd(fileSize);
        }
        if (type.equals("timVideo")) {
            timVideo.add(file);
            timVideoSize.getAndAdd(fileSize);
        }

        if (type.equals("weWorkVoice")) {
            weWorkVoice.add(file);
            weWorkVoiceSize.getAndAdd(fileSize);
        }
        if (type.equals("weWorkVideo")) {
            weWorkVideo.add(file);
            weWorkVideoSize.getAndAdd(fileSize);
        }
        if (type.equals("weWorkImage")) {
            weWorkImage.add(file);
            weWorkImageSize.getAndAdd(fileSize);
        }
        if (type.equals("weWorkDownloadVideo")) {
            weWorkDownloadVideo.add(file);
            weWorkDownloadVideoSize.getAndAdd(fileSize);
        }
        if (type.equals("weWorkDownloadImage")) {
            weWorkDownloadImage.add(file);
            weWorkDownloadImageSize.getAndAdd(fileSize);
        }
        // weWorkEmoji is not a download key, so its sizes were also added to totalSize above.
        if (type.equals("weWorkEmoji")) {
            weWorkEmoji.add(file);
            weWorkEmojiSize.getAndAdd(fileSize);
        }

    }

    /**
     * Returns the live shared list, not a copy: later addFile calls append to it and CleanAllData
     * empties it, so a caller keeping the reference sees those changes.
     */
    public static List<MediaFile> getCachePath() {
        return cachePath;
    }

    public static List<MediaFile> getSnsImage() {
        return snsImage;
    }

    public static List<MediaFile> getSnsVideo() {
        return snsVideo;
    }

    public static List<MediaFile> getWeVoice() {
        return weVoice;
    }

    public static List<MediaFile> getWeImage() {
        return weImage;
    }

    public static List<MediaFile> getWeVideo() {
        return weVideo;
    }

    /**
     * Same live-list rule as getCachePath; this is one of the download lists whose sizes stay out
     * of totalSize.
     */
    public static List<MediaFile> getWeDownloadImage(){
        return weDownloadImage;
    }

    public static List<MediaFile> getWeDownloadVideo(){
        return weDownloadVideo;
    }

    public static List<MediaFile> getQqVoice() {
        return qqVoice;
    }

    public static List<MediaFile> getQqVideo() {
        return qqVideo;
    }

    public static List<MediaFile> getQqImage() {
        return qqImage;
    }

    public static List<MediaFile> getQqDownloadImage(){
        return qqDownloadImage;
    }

    public static List<MediaFile> getQqDownloadVideo(){
        return qqDownloadVideo;
    }

    public static List<MediaFile> getQzoneImage() {
        return qzoneImage;
    }

    public static List<MediaFile> getQzoneVideo() {
        return qzoneVideo;
    }

    public static List<MediaFile> getTimVoice() {
        return timVoice;
    }

    public static List<MediaFile> getTimVideo() {
        return timVideo;
    }

    public static List<MediaFile> getTimImage() {
        return timImage;
    }

    public static List<MediaFile> getTimDownloadImage(){
        return timDownloadImage;
    }

    public static List<MediaFile> getTimDownloadVideo(){
        return timDownloadVideo;
    }

    public static List<MediaFile> getWeWorkImage(){
        return weWorkImage;
    }

    public static List<MediaFile> getWeWorkVideo(){
        return weWorkVideo;
    }

    public static List<MediaFile> getWeWorkVoice(){
        return weWorkVoice;
    }

    public static List<MediaFile> getWeWorkDownloadImage(){
        return weWorkDownloadImage;
    }

    public static List<MediaFile> getWeWorkDownloadVideo(){
        return weWorkDownloadVideo;
    }

    public static List<MediaFile> getWeWorkEmoji(){
        return weWorkEmoji;
    }


    /**
     * Reads the counter's value at this moment; while a scan is still adding, it can differ from
     * the list returned by getCachePath read at another moment.
     */
    public static long getCacheSize() {
        return cacheSize.get();
    }

    public static long getSnsImageSize() {
        return snsImageSize.get();
    }

    public static long getSnsVideoSize() {
        return snsVideoSize.get();
    }

    public static long getWeVoiceSize() {
        return weVoiceSize.get();
    }

    public static long getWeImageSize() {
        return weImageSize.get();
    }

    public static long getWeVideoSize() {
        return weVideoSize.get();
    }

    public static long getWeDownloadImageSize(){
        return weDownloadImageSize.get();
    }

    public static long getWeDownloadVideoSize(){
        return weDownloadVideoSize.get();
    }

    public static long getQqVoiceSize() {
        return qqVoiceSize.get();
    }

    public static long getQqVideoSize() {
        return qqVideoSize.get();
    }

    public static long getQqImageSize() {
        return qqImageSize.get();
    }

    public static long getQqDownloadImageSize(){
        return qqDownloadImageSize.get();
    }

    public static long getQqDownloadVideoSize(){
        return qqDownloadVideoSize.get();
    }

    public static long getQzoneImageSize() {
        return qzoneImageSize.get();
    }

    /**
     * Reads the field spelled qzoneVideoSzie.
     */
    public static long getQzoneVideoSize() {
        return qzoneVideoSzie.get();
    }

    public static long getTimVoiceSize() {
        return timVoiceSize.get();
    }

    public static long getTimVideoSize() {
        return timVideoSize.get();
    }

    public static long getTimImageSize() {
        return timImageSize.get();
    }

    public static long getTimDownloadImageSize(){
        return timDownloadImageSize.get();
    }

    public static long getTimDownloadVideoSize(){
        return timDownloadVideoSize.get();
    }

    public static long getWeWorkImageSize(){
        return weWorkImageSize.get();
    }

    public static long getWeWorkVideoSize(){
        return weWorkVideoSize.get();
    }

    public static long getWeWorkVoiceSize() {
        return weWorkVoiceSize.get();
    }

    public static long getWeWorkDownloadImageSize(){
        return weWorkDownloadImageSize.get();
    }

    public static long getWeWorkDownloadVideoSize(){
        return weWorkDownloadVideoSize.get();
    }

    public static long getWeWorkEmojiSize(){
        return weWorkEmojiSize.get();
    }

    /**
     * Covers every accepted key except the download keys (weDownload*, qqDownload*, timDownload*
     * and weWorkDownload*).
     */
    public static long getTotalSize() {
        return totalSize.get();
    }

    /**
     * Replaces the field with a new AtomicLong holding the given value; the list is untouched and
     * totalSize is not adjusted. For example, after files of 100 and 200 bytes under "cache",
     * setCacheSize(0) makes getCacheSize return 0 while getCachePath still holds two files and
     * getTotalSize still includes 300.
     */
    public static void setCacheSize(long cacheSizel) {
        cacheSize = new AtomicLong(cacheSizel);
    }

    public static void setSnsImageSize(long snsImageSizel) {
        snsImageSize = new AtomicLong(snsImageSizel);
    }

    public static void setSnsVideoSize(long snsVideoSizel) {
        snsVideoSize = new AtomicLong(snsVideoSizel);
    }

    public static  void setWeVoiceSize(long weVoiceSizel) {
        weVoiceSize = new AtomicLong(weVoiceSizel);
    }

    public static void setWeImageSize(long weImageSizel) {
        weImageSize = new AtomicLong(weImageSizel);
    }

    public static void setWeVideoSize(long weVideoSizel) {
        weVideoSize = new AtomicLong(weVideoSizel);
    }

    /**
     * Changes only this counter; sizes under "weDownloadImage" never feed totalSize either way.
     */
    public static void setWeDownloadImageSize(long weDownloadImageSizel) {
        weDownloadImageSize =new AtomicLong(weDownloadImageSizel);
    }

    public static void setWeDownloadVideoSize(long weDownloadVideoSizel) {
        weDownloadVideoSize =new AtomicLong(weDownloadVideoSizel);
    }

    public static void setQqVoiceSize(long qqVoiceSizel) {
        qqVoiceSize = new AtomicLong(qqVoiceSizel);
    }

    public static void setQqVideoSize(long qqVideoSizel) {
        qqVideoSize = new AtomicLong(qqVideoSizel);
    }

    public static void setQqImageSize(long qqImageSizel) {
        qqImageSize = new AtomicLong(qqImageSizel);
    }

    public static void setQqDownloadImageSize(long qqDownloadImageSizel) {
        qqDownloadImageSize =new AtomicLong(qqDownloadImageSizel);
    }

    public static void setQqDownloadVideoSize(long qqDownloadVideoSizel) {
        qqDownloadVideoSize = new AtomicLong(qqDownloadVideoSizel);
    }

    public static void setQzoneImageSize(long qzoneImageSizel) {
        qzoneImageSize = new AtomicLong(qzoneImageSizel);
    }

    /**
     * Named setQzoneVideoSzie, unlike getQzoneVideoSize; it writes qzoneVideoSzie.
     */
    public static void setQzoneVideoSzie(long qzoneVideoSziel) {
        qzoneVideoSzie = new AtomicLong(qzoneVideoSziel);
    }

    public static void setTimVoiceSize(long timVoiceSizel) {
        timVoiceSize = new AtomicLong(timVoiceSizel);
    }

    public static void setTimVideoSize(long timVideoSizel) {
        timVideoSize = new AtomicLong(timVideoSizel);
    }

    public static void setTimImageSize(long timImageSizel) {
        timImageSize =new AtomicLong(timImageSizel);
    }

    public static void setTimDownloadImageSize(long timDownloadImageSizel) {
        timDownloadImageSize = new AtomicLong(timDownloadImageSizel);
    }

    public static void setTimDownloadVideoSize(long timDownloadVideoSizel) {
        timDownloadVideoSize = new AtomicLong(timDownloadVideoSizel);
    }

    public static void setWeWorkImageSize(long weWorkImageSizel) {
        weWorkImageSize = new AtomicLong(weWorkImageSizel);
    }

    public static void setWeWorkVideoSize(long weWorkVideoSizel) {
        weWorkVideoSize = new AtomicLong(weWorkVideoSizel);
    }

    public static void setWeWorkVoiceSize(long weWorkVoiceSizel) {
        weWorkVoiceSize = new AtomicLong(weWorkVoiceSizel);
    }

    public static void setWeWorkDownloadImageSize(long weWorkDownloadImageSizel) {
        weWorkDownloadImageSize = new AtomicLong(weWorkDownloadImageSizel);
    }

    public static void setWeWorkDownloadVideoSize(long weWorkDownloadVideoSizel) {
        weWorkDownloadVideoSize = new AtomicLong(weWorkDownloadVideoSizel);
    }

    /**
     * Same effect as setCacheSize, on this counter alone.
     */
    public static void setWeWorkEmojiSize(long weWorkEmojiSizel) {
        weWorkEmojiSize = new AtomicLong(weWorkEmojiSizel);
    }

    /**
     * Overrides the running sum directly; per-key counters are not changed, and later addFile
     * calls add onto this value. For example, setTotalSize(0) followed by addFile of 500 bytes
     * under "weVoice" leaves getTotalSize at 500.
     */
    public static void setTotalSize(long totalSizel) {
        totalSize = new AtomicLong(totalSizel);
    }

}
