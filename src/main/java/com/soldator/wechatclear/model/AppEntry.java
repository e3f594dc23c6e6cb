/*
 * Immutable holder for one list row: a path, a label, a subtitle and an icon drawable, each set
 * once in the constructor and read back through getters.
 */
package com.soldator.wechatclear.model;

import android.graphics.drawable.Drawable;

public class AppEntry {
    private String path;
    private String label;
    private String subtitle;
    private Drawable icon;

    public AppEntry(String path, String label, String subtitle, Drawable icon) {
        this.path = path;
        this.label = label;
        this.subtitle = subtitle;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPath() {
        return path;
    }
}
