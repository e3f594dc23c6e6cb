package com.soldator.wechatclear.Class;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 捕获 c() 中抛出的 IndexOutOfBoundsException，只打印不抛出
 * */
public class FixLinearLayoutManager extends LinearLayoutManager {


    public FixLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FixLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Only IndexOutOfBoundsException is swallowed; every other exception from super.c still
     * propagates to the caller as before.
     */
    @Override
    public void c(RecyclerView.p recycler, RecyclerView.v state) {
        try {
            super.c(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The call then returns normally, and any work super.c did before throwing is kept as
            // it stands.
            e.printStackTrace();
        }
    }
}
