package com.soldator.wechatclear.Class;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 捕获 onLayoutChildren() 中抛出的 IndexOutOfBoundsException，只打印不抛出
 * */
public class FixLinearLayoutManager extends LinearLayoutManager {


    public FixLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FixLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Only IndexOutOfBoundsException is swallowed; every other exception from super.onLayoutChildren still
     * propagates to the caller as before.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The call then returns normally, and any work super.onLayoutChildren did before throwing is kept as
            // it stands.
            e.printStackTrace();
        }
    }
}
