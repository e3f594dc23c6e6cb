/*
 * Gives every RecyclerView item the same spacing, in pixels, on its left, right and top and none
 * at the bottom, so neighbouring items are one spacing apart vertically.
 */
package com.soldator.wechatclear.Class;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.top = spacing;

        if (parent.getChildPosition(view) == 0) {
            outRect.top = spacing;
        }
    }
}
