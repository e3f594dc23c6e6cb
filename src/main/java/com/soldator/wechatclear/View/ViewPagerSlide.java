/*
 * Adds nothing to ViewPager beyond the constructor that inflation from XML with attributes needs.
 */
package com.soldator.wechatclear.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The launcher's guide pager. Pages are changed by swiping (nothing else moves it).
 */
public class ViewPagerSlide extends ViewPager {

    public ViewPagerSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
