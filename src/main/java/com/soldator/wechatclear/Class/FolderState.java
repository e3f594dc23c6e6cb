/*
 * Plain immutable value: all three fields are final, set once by the constructor and only read
 * back through the getters.
 */
package com.soldator.wechatclear.Class;

/**
 * A folder the file manager left to enter a subfolder: its path, the top offset of the first visible row and
 * that row's position, so going back scrolls to the same place.
 */
public class FolderState {
    private final String path;
    private final int top;
    private final int position;

    public FolderState(String path, int top, int position) {
        this.path = path;
        this.top = top;
        this.position = position;
    }

    public String getPath() {
        return path;
    }

    public int getTop() {
        return top;
    }

    public int getPosition() {
        return position;
    }
}
