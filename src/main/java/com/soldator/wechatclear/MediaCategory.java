/*
 * Maps a tag string to one SaveData list and its size counter through two parallel if-chains: the
 * constructor's picks the list and release's picks the counter, so both must name the same tags.
 * delete removes files from disk and from the list, then calls release with the bytes freed.
 * release lowers the category counter and, when inTotal, the overall total. Instances hold no
 * other state, and of builds a fresh one on each call.
 */
package com.soldator.wechatclear;

import com.soldator.wechatclear.Class.SaveData;
import com.soldator.wechatclear.model.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * One scanned category of SaveData, named by the tag the screens pass around: its shared list and its byte
 * counter. The media screens remove deleted files from the list and their bytes from the counter, and from the
 * main screen's total where SaveData.addFile counted them (not for the saved/downloaded media).
 */
final class MediaCategory {
    /**
     * Whatever list the SaveData getter returned; delete removes entries from this object
     * directly.
     */
    final List<MediaFile> list;
    private final String tag;
    /**
     * Whether release also lowers SaveData's total size.
     */
    private final boolean inTotal;

    private MediaCategory(String tag) {
        this.tag = tag;
        // Any tag containing "Save" or "Download" stays out of the total: "WeImage" counts, while
        // "WeSaveImage" and "timDownloadVideo" do not.
        inTotal = !(tag.contains("Save") || tag.contains("Download"));
        // Matching is exact and case-sensitive, so a tag such as "QQImage" or "TimImage" falls
        // through to the exception.
        if (tag.equals("SnsImage")) {
            list = SaveData.getSnsImage();
        } else if (tag.equals("SnsVideo")) {
            list = SaveData.getSnsVideo();
        } else if (tag.equals("WeImage")) {
            list = SaveData.getWeImage();
        } else if (tag.equals("WeVideo")) {
            list = SaveData.getWeVideo();
        } else if (tag.equals("WeVoice")) {
            list = SaveData.getWeVoice();
        } else if (tag.equals("QqImage")) {
            list = SaveData.getQqImage();
        } else if (tag.equals("QqVideo")) {
            list = SaveData.getQqVideo();
        } else if (tag.equals("QqVoice")) {
            list = SaveData.getQqVoice();
        } else if (tag.equals("QzoneImage")) {
            list = SaveData.getQzoneImage();
        } else if (tag.equals("QzoneVideo")) {
            list = SaveData.getQzoneVideo();
        } else if (tag.equals("timImage")) {
            list = SaveData.getTimImage();
        } else if (tag.equals("timVideo")) {
            list = SaveData.getTimVideo();
        } else if (tag.equals("timVoice")) {
            list = SaveData.getTimVoice();
        } else if (tag.equals("weWorkImage")) {
            list = SaveData.getWeWorkImage();
        } else if (tag.equals("weWorkVideo")) {
            list = SaveData.getWeWorkVideo();
        } else if (tag.equals("weWorkVoice")) {
            list = SaveData.getWeWorkVoice();
        } else if (tag.equals("weWorkEmoji")) {
            list = SaveData.getWeWorkEmoji();
        } else if (tag.equals("WeSaveImage")) {
            // the saved (downloaded) media of SaveImageActivity, under the photo viewer's tags
            list = SaveData.getWeDownloadImage();
        } else if (tag.equals("WeSaveVideo")) {
            list = SaveData.getWeDownloadVideo();
        } else if (tag.equals("QQSaveImage")) {
            list = SaveData.getQqDownloadImage();
        } else if (tag.equals("QQSaveVideo")) {
            list = SaveData.getQqDownloadVideo();
        } else if (tag.equals("timDownloadImage")) {
            list = SaveData.getTimDownloadImage();
        } else if (tag.equals("timDownloadVideo")) {
            list = SaveData.getTimDownloadVideo();
        } else if (tag.equals("weWorkDownloadImage")) {
            list = SaveData.getWeWorkDownloadImage();
        } else if (tag.equals("weWorkDownloadVideo")) {
            list = SaveData.getWeWorkDownloadVideo();
        } else {
            // An unknown tag fails here, so every instance has a list and release always finds its
            // branch; a null tag fails earlier, at contains.
            throw new IllegalArgumentException(tag);
        }
    }

    /**
     * The list is fetched from SaveData during this call, not later.
     */
    static MediaCategory of(String tag) {
        return new MediaCategory(tag);
    }

    /**
     * Subtracts bytes from the counter that matches the tag. For example, deleting 3 files of
     * 1,000 bytes from "WeImage" lowers WeImageSize and the total by 3,000, while the same
     * deletion in "WeSaveImage" lowers only WeDownloadImageSize.
     */
    void release(long bytes) {
        if (tag.equals("SnsImage")) {
            SaveData.setSnsImageSize(SaveData.getSnsImageSize() - bytes);
        } else if (tag.equals("SnsVideo")) {
            SaveData.setSnsVideoSize(SaveData.getSnsVideoSize() - bytes);
        } else if (tag.equals("WeImage")) {
            SaveData.setWeImageSize(SaveData.getWeImageSize() - bytes);
        } else if (tag.equals("WeVideo")) {
            SaveData.setWeVideoSize(SaveData.getWeVideoSize() - bytes);
        } else if (tag.equals("WeVoice")) {
            SaveData.setWeVoiceSize(SaveData.getWeVoiceSize() - bytes);
        } else if (tag.equals("QqImage")) {
            SaveData.setQqImageSize(SaveData.getQqImageSize() - bytes);
        } else if (tag.equals("QqVideo")) {
            SaveData.setQqVideoSize(SaveData.getQqVideoSize() - bytes);
        } else if (tag.equals("QqVoice")) {
            SaveData.setQqVoiceSize(SaveData.getQqVoiceSize() - bytes);
        } else if (tag.equals("QzoneImage")) {
            SaveData.setQzoneImageSize(SaveData.getQzoneImageSize() - bytes);
        } else if (tag.equals("QzoneVideo")) {
            SaveData.setQzoneVideoSzie(SaveData.getQzoneVideoSize() - bytes);
        } else if (tag.equals("timImage")) {
            SaveData.setTimImageSize(SaveData.getTimImageSize() - bytes);
        } else if (tag.equals("timVideo")) {
            SaveData.setTimVideoSize(SaveData.getTimVideoSize() - bytes);
        } else if (tag.equals("timVoice")) {
            SaveData.setTimVoiceSize(SaveData.getTimVoiceSize() - bytes);
        } else if (tag.equals("weWorkImage")) {
            SaveData.setWeWorkImageSize(SaveData.getWeWorkImageSize() - bytes);
        } else if (tag.equals("weWorkVideo")) {
            SaveData.setWeWorkVideoSize(SaveData.getWeWorkVideoSize() - bytes);
        } else if (tag.equals("weWorkVoice")) {
            SaveData.setWeWorkVoiceSize(SaveData.getWeWorkVoiceSize() - bytes);
        } else if (tag.equals("weWorkEmoji")) {
            SaveData.setWeWorkEmojiSize(SaveData.getWeWorkEmojiSize() - bytes);
        } else if (tag.equals("WeSaveImage")) {
            SaveData.setWeDownloadImageSize(SaveData.getWeDownloadImageSize() - bytes);
        } else if (tag.equals("WeSaveVideo")) {
            SaveData.setWeDownloadVideoSize(SaveData.getWeDownloadVideoSize() - bytes);
        } else if (tag.equals("QQSaveImage")) {
            SaveData.setQqDownloadImageSize(SaveData.getQqDownloadImageSize() - bytes);
        } else if (tag.equals("QQSaveVideo")) {
            SaveData.setQqDownloadVideoSize(SaveData.getQqDownloadVideoSize() - bytes);
        } else if (tag.equals("timDownloadImage")) {
            SaveData.setTimDownloadImageSize(SaveData.getTimDownloadImageSize() - bytes);
        } else if (tag.equals("timDownloadVideo")) {
            SaveData.setTimDownloadVideoSize(SaveData.getTimDownloadVideoSize() - bytes);
        } else if (tag.equals("weWorkDownloadImage")) {
            SaveData.setWeWorkDownloadImageSize(SaveData.getWeWorkDownloadImageSize() - bytes);
        } else if (tag.equals("weWorkDownloadVideo")) {
            SaveData.setWeWorkDownloadVideoSize(SaveData.getWeWorkDownloadVideoSize() - bytes);
        }
        if (inTotal) SaveData.setTotalSize(SaveData.getTotalSize() - bytes);
    }

    /** Deletes the files at these positions, from the list too, and releases their bytes. */
    void delete(Collection<Integer> selected) {
        // Copied so that the caller's collection, such as a HashSet with no order, is neither
        // sorted nor changed.
        List<Integer> positions = new ArrayList<>(selected);
        // from the end, so each removal leaves the smaller positions in place
        positions.sort(Collections.reverseOrder());
        long bytes = 0;
        // With {1, 4}, item 4 is removed before item 1; in ascending order the old item 4 would
        // already have moved to index 3, and the wrong entry would go.
        for (int position : positions) {
            File file = new File(list.get(position).getName());
            // The length is read before deleting, since a deleted file reports length 0.
            long length = file.length();
            // Only files the file system actually deleted add to bytes, so the counters drop by
            // what was freed.
            if (file.delete()) bytes += length;
            // position is an unboxed int, so this calls List.remove(int index) rather than
            // remove(Object), which would search for an Integer element.
            list.remove(position);
        }
        // An empty selection gives release(0), which leaves every counter unchanged.
        release(bytes);
    }
}
