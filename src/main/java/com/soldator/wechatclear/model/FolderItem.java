/*
 * Immutable holder for a single folder path, set once at construction.
 */
package com.soldator.wechatclear.model;

public class FolderItem {
    private String path;

    public FolderItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

}
