package com.soldator.wechatclear.Class;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 捕获 onLayoutChildren() 中抛出的 IndexOutOfBoundsException，只打印不抛出
 * */
public class FixGridLayoutManager extends GridLayoutManager {
    public FixGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FixGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Only IndexOutOfBoundsException is caught here; any other exception thrown by super.onLayoutChildren still
     * reaches the caller.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // After printing, the call returns normally, and whatever super.onLayoutChildren finished before the
            // throw is left in place.
            e.printStackTrace();
        }
    }
}
