package com.soldator.wechatclear;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.soldator.wechatclear.Class.SaveData;
import com.soldator.wechatclear.model.MediaFile;
import com.soldator.wechatclear.permission.DialogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.LongConsumer;
import java.util.function.LongSupplier;

/**
 * One scanned category of SaveData, named by the tag the screens pass around: its shared list and its byte
 * counter. The media screens remove deleted files from the list and their bytes from the counter, and from the
 * main screen's total where SaveData.addFile counted them (not for the saved/downloaded media).
 */
final class MediaCategory {
    final List<MediaFile> list;
    private final LongSupplier size;
    private final LongConsumer setSize;
    private boolean inTotal = true;

    private MediaCategory(List<MediaFile> list, LongSupplier size, LongConsumer setSize) {
        this.list = list;
        this.size = size;
        this.setSize = setSize;
    }

    void release(long bytes) {
        setSize.accept(size.getAsLong() - bytes);
        if (inTotal) SaveData.setTotalSize(SaveData.getTotalSize() - bytes);
    }

    /** Deletes the files at these positions, from the list too, and releases their bytes. */
    void delete(Collection<Integer> selected) {
        List<Integer> positions = new ArrayList<>(selected);
        // from the end, so each removal leaves the smaller positions in place
        positions.sort(Collections.reverseOrder());
        long bytes = 0;
        for (int position : positions) {
            File file = new File(list.get(position).getName());
            bytes += file.length();
            file.delete();
            list.remove(position);
        }
        release(bytes);
    }

    /** Asks before deleting count items. */
    static void confirmDelete(Activity activity, int count, Runnable delete) {
        AlertDialog dialog = DialogFactory.createDefaultDialog(activity)
                .setTitle("删除操作不可还原")
                .setMessage("确定要删除这" + count + "项吗？")
                .setPositiveButton("确定", (d, which) -> delete.run())
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    static MediaCategory of(String tag) {
        MediaCategory category = scanned(tag);
        category.inTotal = !(tag.contains("Save") || tag.contains("Download"));
        return category;
    }

    private static MediaCategory scanned(String tag) {
        switch (tag) {
            case "SnsImage": return new MediaCategory(SaveData.getSnsImage(), SaveData::getSnsImageSize, SaveData::setSnsImageSize);
            case "SnsVideo": return new MediaCategory(SaveData.getSnsVideo(), SaveData::getSnsVideoSize, SaveData::setSnsVideoSize);
            case "WeImage": return new MediaCategory(SaveData.getWeImage(), SaveData::getWeImageSize, SaveData::setWeImageSize);
            case "WeVideo": return new MediaCategory(SaveData.getWeVideo(), SaveData::getWeVideoSize, SaveData::setWeVideoSize);
            case "WeVoice": return new MediaCategory(SaveData.getWeVoice(), SaveData::getWeVoiceSize, SaveData::setWeVoiceSize);
            case "QqImage": return new MediaCategory(SaveData.getQqImage(), SaveData::getQqImageSize, SaveData::setQqImageSize);
            case "QqVideo": return new MediaCategory(SaveData.getQqVideo(), SaveData::getQqVideoSize, SaveData::setQqVideoSize);
            case "QqVoice": return new MediaCategory(SaveData.getQqVoice(), SaveData::getQqVoiceSize, SaveData::setQqVoiceSize);
            case "QzoneImage": return new MediaCategory(SaveData.getQzoneImage(), SaveData::getQzoneImageSize, SaveData::setQzoneImageSize);
            case "QzoneVideo": return new MediaCategory(SaveData.getQzoneVideo(), SaveData::getQzoneVideoSize, SaveData::setQzoneVideoSzie);
            case "timImage": return new MediaCategory(SaveData.getTimImage(), SaveData::getTimImageSize, SaveData::setTimImageSize);
            case "timVideo": return new MediaCategory(SaveData.getTimVideo(), SaveData::getTimVideoSize, SaveData::setTimVideoSize);
            case "timVoice": return new MediaCategory(SaveData.getTimVoice(), SaveData::getTimVoiceSize, SaveData::setTimVoiceSize);
            case "weWorkImage": return new MediaCategory(SaveData.getWeWorkImage(), SaveData::getWeWorkImageSize, SaveData::setWeWorkImageSize);
            case "weWorkVideo": return new MediaCategory(SaveData.getWeWorkVideo(), SaveData::getWeWorkVideoSize, SaveData::setWeWorkVideoSize);
            case "weWorkVoice": return new MediaCategory(SaveData.getWeWorkVoice(), SaveData::getWeWorkVoiceSize, SaveData::setWeWorkVoiceSize);
            case "weWorkEmoji": return new MediaCategory(SaveData.getWeWorkEmoji(), SaveData::getWeWorkEmojiSize, SaveData::setWeWorkEmojiSize);
            // the saved (downloaded) media of SaveImageActivity, under the photo viewer's tags
            case "WeSaveImage": return new MediaCategory(SaveData.getWeDownloadImage(), SaveData::getWeDownloadImageSize, SaveData::setWeDownloadImageSize);
            case "WeSaveVideo": return new MediaCategory(SaveData.getWeDownloadVideo(), SaveData::getWeDownloadVideoSize, SaveData::setWeDownloadVideoSize);
            case "QQSaveImage": return new MediaCategory(SaveData.getQqDownloadImage(), SaveData::getQqDownloadImageSize, SaveData::setQqDownloadImageSize);
            case "QQSaveVideo": return new MediaCategory(SaveData.getQqDownloadVideo(), SaveData::getQqDownloadVideoSize, SaveData::setQqDownloadVideoSize);
            case "timDownloadImage": return new MediaCategory(SaveData.getTimDownloadImage(), SaveData::getTimDownloadImageSize, SaveData::setTimDownloadImageSize);
            case "timDownloadVideo": return new MediaCategory(SaveData.getTimDownloadVideo(), SaveData::getTimDownloadVideoSize, SaveData::setTimDownloadVideoSize);
            case "weWorkDownloadImage": return new MediaCategory(SaveData.getWeWorkDownloadImage(), SaveData::getWeWorkDownloadImageSize, SaveData::setWeWorkDownloadImageSize);
            case "weWorkDownloadVideo": return new MediaCategory(SaveData.getWeWorkDownloadVideo(), SaveData::getWeWorkDownloadVideoSize, SaveData::setWeWorkDownloadVideoSize);
            default: throw new IllegalArgumentException(tag);
        }
    }
}
