/*
 * Helpers that place fake chat-app files on Robolectric's external storage for the screen tests.
 * make() writes the default set the main-screen tests start from; write(String, int) adds extra
 * files at any path under the same root. Every file is filled with zero bytes and dated two days
 * back.
 */
package com.soldator.wechatclear;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Chat folders on external storage as the chat apps leave them: one WeChat account with pictures
 * and voice messages, one QQ account with voice messages, and a WeChat log folder (a cache folder
 * of cache.json).
 */
public final class ChatFolders {
    /**
     * The account folder name is shared with ChatMediaTest, which builds FileProvider URIs from
     * it.
     */
    public static final String WECHAT_ACCOUNT = "/tencent/MicroMsg/0123456789abcdef0123456789abcdef";

    public static File image() {
        return file(WECHAT_ACCOUNT + "/image2/ab/cd/photo.jpg");
    }

    public static File voice() {
        return file(WECHAT_ACCOUNT + "/voice2/ef/msg.amr");
    }

    public static File qqVoice() {
        return file("/tencent/MobileQQ/123456789/ptt/msg.amr");
    }

    public static File cache() {
        return file("/tencent/MicroMsg/xlog/log.xlog");
    }

    /** Writes the files: 2000, 1000, 500 and 3000 bytes, dated two days ago. */
    public static void make() throws IOException {
        write(image(), 2000);
        write(voice(), 1000);
        write(qqVoice(), 500);
        write(cache(), 3000);
    }

    private static File file(String path) {
        // Every path is appended to the external storage root, so callers pass paths that start
        // with a slash.
        return new File(Environment.getExternalStorageDirectory().getPath() + path);
    }

    /** Writes a file of the given size under external storage, dated two days ago. */
    public static void write(String path, int bytes) throws IOException {
        write(file(path), bytes);
    }

    private static void write(File file, int bytes) throws IOException {
        // Screen.file takes the modification time in seconds, so the current milliseconds are
        // divided by 1000 before two days, 172 800 seconds, are taken off.
        Screen.file(file.getParentFile(), file.getName(), new byte[bytes], System.currentTimeMillis() / 1000 - 2 * 24 * 3600);
    }
}
