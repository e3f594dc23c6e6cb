/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview, not served): an ImageView that shows the image it is
 * given and reports a tap, with its position, to the OnViewTapListener. It does not zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private float tapX, tapY;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        // Uses the click listener, so setOnClickListener replaces it; PhotoView keeps both.
        setOnClickListener(view -> listener.onViewTap(view, tapX, tapY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        tapX = event.getX();
        tapY = event.getY();
        return super.onTouchEvent(event);
    }
}
