/*
 * Removes selected media categories' old entries from SaveData on a background thread, then
 * empties SaveData's cache path list and hands every removed name to a callback on the
 * constructing thread. The constructor does all the work: it starts the thread at once. The thread
 * calls removeExpired once per matched category, which appends to the shared cleanedPaths and
 * cleanedSize. Completion is signalled by a message to a Handler, which passes cleanedPaths to
 * onComplete.
 */
package com.soldator.wechatclear.Class;

import android.os.Handler;
import android.os.Message;

import com.soldator.wechatclear.model.AppEntry;
import com.soldator.wechatclear.model.MediaFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CacheCleaner {

    /**
     * Running total of the getTime() values of removed entries across all categories of one run.
     * It is written on the worker thread, so read it after onComplete.
     */
    private long cleanedSize = 0;
    private ArrayList<String> cleanedPaths;
    /**
     * Scratch list that each removeExpired call clears and refills with the entries to drop.
     */
    private ArrayList<MediaFile> selectedItems;
    private CleanCallback callback;

    public interface CleanCallback {
        void onComplete(ArrayList<String> cleanedPaths);
    }

    /**
     * indices are positions in items, and only AppEntry elements at those positions are acted on;
     * days is the minimum age in whole days. The Handler binds to the current thread's Looper, so
     * construct on a thread that has one.
     */
    public CacheCleaner(final int days, final Set<Integer> indices, final List<Object> items) {
        cleanedPaths = new ArrayList<>();
        selectedItems = new ArrayList<>();
        final Handler handler = new Handler((new Handler.Callback() {// 创建消息处理器对象

            @Override
            public boolean handleMessage(Message arg0) {
                // The callback is read only when the message is dispatched on the constructing
                // thread, so calling setCallback there right after construction is in time; if it
                // is still null then, the result is dropped.
                if (callback != null) {
                    callback.onComplete(cleanedPaths);
                }
                return false;
            }
        }));
        new Thread(new Runnable() {//开启线程
            @Override
            public void run() {
                try {
                    // Each AppEntry path is matched case-sensitively against 17 category keys. On
                    // a match, that category's list is pruned and its stored size is replaced by
                    // the reduced value; unmatched keys are ignored.
                    for (int i : indices) {
                        if (items.get(i) instanceof AppEntry) {
                            if ("SnsImage".equals(((AppEntry) items.get(i)).getPath())) {
                                SaveData.setSnsImageSize(removeExpired(SaveData.getSnsImage(), SaveData.getSnsImageSize(), days));
                            } else if ("SnsVideo".equals(((AppEntry) items.get(i)).getPath())) {
                                SaveData.setSnsVideoSize(removeExpired(SaveData.getSnsVideo(), SaveData.getSnsVideoSize(), days));
                            } else if ("WeImage".equals(((AppEntry) items.get(i)).getPath())) {
                                SaveData.setWeImageSize(removeExpired(SaveData.getWeImage(), SaveData.getWeImageSize(), days));
                            } else if ("WeVideo".equals(((AppEntry) items.get(i)).getPath())) {
                                SaveData.setWeVideoSize(removeExpired(SaveData.getWeVideo(), SaveData.getWeVideoSize(), days));
                            } else if ("WeVoice".equals(((AppEntry) items.get(i)).getPath())) {
                                SaveData.setWeVoiceSize(removeExpired(SaveData.getWeVoice(), SaveData.getWeVoiceSize(), days));
                            }  else if ("QqImage".equals(((AppEntry) items.get(i)).getPath())) {
                                SaveData.setQqImageSize(removeExpired(SaveData.getQqImage(), SaveData.getQqImageSize(), days));
                            } else if ("QqVideo".equals(((AppEntry) items.get(i)).getPath())) {
                                SaveData.setQqVideoSize(removeExpired(SaveData.getQqVideo(), SaveData.getQqVideoSize(), days));
                            } else if ("QqVoice".equals(((AppEntry) items.get(i)).getPath())) {
                                SaveData.setQqVoiceSize(removeExpired(SaveData.getQqVoice(), SaveData.getQqVoiceSize(), days));
                            } else if ("QzoneImage".equals(((AppEntry) items.get(i)).getPath())) {
                                SaveData.setQzoneImageSize(removeExpired(SaveData.getQzoneImage(), SaveData.getQzoneImageSize(), days));
                            } else if ("QzoneVideo".equals(((AppEntry) items.get(i)).getPath())) {
                                SaveData.setQzoneVideoSzie(removeExpired(SaveData.getQzoneVideo(), SaveData.getQzoneVideoSize(), days));
                            } else if ("timImage".equals(((AppEntry) items.get(i)).getPath())) {
                                SaveData.setTimImageSize(removeExpired(SaveData.getTimImage(), SaveData.getTimImageSize(), days));
                            } else if ("timVideo".equals(((AppEntry) items.get(i)).getPath())) {
                                SaveData.setTimVideoSize(removeExpired(SaveData.getTimVideo(), SaveData.getTimVideoSize(), days));
                            }  else if ("timVoice".equals(((AppEntry) items.get(i)).getPath())) {
                                SaveData.setTimVoiceSize(removeExpired(SaveData.getTimVoice(), SaveData.getTimVoiceSize(), days));
                            }  else if ("weWorkEmoji".equals(((AppEntry) items.get(i)).getPath())) {
                                SaveData.setWeWorkEmojiSize(removeExpired(SaveData.getWeWorkEmoji(), SaveData.getWeWorkEmojiSize(), days));
                            } else if ("weWorkImage".equals(((AppEntry) items.get(i)).getPath())) {
                                SaveData.setWeWorkImageSize(removeExpired(SaveData.getWeWorkImage(), SaveData.getWeWorkImageSize(), days));
                            }else if ("weWorkVideo".equals(((AppEntry) items.get(i)).getPath())) {
                                SaveData.setWeWorkVideoSize(removeExpired(SaveData.getWeWorkVideo(), SaveData.getWeWorkVideoSize(), days));
                            }else if ("weWorkVoice".equals(((AppEntry) items.get(i)).getPath())) {
                                SaveData.setWeWorkVoiceSize(removeExpired(SaveData.getWeWorkVoice(), SaveData.getWeWorkVoiceSize(), days));
                            }
                        }
                    }
                    // Whatever was selected, every cache path name is reported and the list and
                    // its size are reset, provided nothing above threw.
                    for (int i = 0; i < SaveData.getCachePath().size(); i++) {
                        cleanedPaths.add(SaveData.getCachePath().get(i).getName());
                    }
                    SaveData.setCacheSize(0);
                    SaveData.getCachePath().clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage();// 在线程中创建消息对象
                handler.sendMessage(new Message());
            }

        }).start();
    }

    /**
     * Treats each entry's getSize() as a time in seconds and removes entries whose age in whole
     * days is at least days. It returns size reduced by the removed entries' getTime() values.
     * Example: with days = 3, an entry stamped 300000 s ago has age 300000 / 86400 = 3 and is
     * removed, while one stamped 250000 s ago has age 2 and stays.
     */
    private long removeExpired(List<MediaFile> mediaFile, long size, int days) {
        try {
            selectedItems.clear();
            for (MediaFile item : mediaFile) {
                // Null entries are skipped. Integer division truncates, so with days = 0 anything
                // under 24 hours old also qualifies.
                if (item != null && ((System.currentTimeMillis() / 1000 - item.getSize()) / (24 * 60 * 60)) >= days) {
                    cleanedPaths.add(item.getName());
                    cleanedSize += item.getTime();
                    selectedItems.add(item);
                    size -= item.getTime();
                }
            }
            // Entries are removed after the loop rather than during the for-each, and removeAll
            // matches them by equals.
            mediaFile.removeAll(selectedItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public long getCleanedSize() {
        return cleanedSize;
    }

    public void setCleanedSize(long cleanedSize) {
        this.cleanedSize = cleanedSize;
    }


    public void setCallback(CleanCallback callback) {
        this.callback = callback;
    }
}
