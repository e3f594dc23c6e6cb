/*
 * Immutable record of a media file's name, size and time; the no-argument constructor leaves size
 * and time at 0.
 */
package com.soldator.wechatclear.model;

public class MediaFile {
    private long size=0;
    private long time=0;
    private String name = "";

    public MediaFile() {  }

    public MediaFile(String name, long size, long time) {
        this.size = size;
        this.time = time;
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    public String getName() {
        return name;
    }
}
