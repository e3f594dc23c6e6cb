/*
 * Turns a drag that follows startDragSelection into range callbacks for a RecyclerView. While
 * armed, onInterceptTouchEvent claims the gesture, and onTouchEvent maps each move to the adapter
 * position under the finger. The anchor start stays fixed. lastStart and lastEnd hold the range
 * reported last, so every change can undo exactly that range before the new one is sent.
 */
package com.soldator.wechatclear.View;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Extends a selection while the finger drags over a grid: after startDragSelection(position) (from a long
 * press), every move reports the range between that position and the item under the finger; the range
 * reported before is reported unselected first. Lifting the finger ends the drag.
 */
public class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {
    private final OnDragSelectListener listener;
    private boolean active;
    /**
     * lastStart and lastEnd begin equal to start, so on the first change only the anchor is
     * reported unselected, just before the new range that still contains it.
     */
    private int start, lastStart, lastEnd;

    public DragSelectTouchListener(OnDragSelectListener listener) {
        this.listener = listener;
    }

    public void startDragSelection(int position) {
        active = true;
        start = lastStart = lastEnd = position;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        int action = e.getActionMasked();
        // a new gesture, or one that ended without a move, leaves the drag
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) active = false;
        // the move that starts the interception is not passed to onTouchEvent
        if (active) onTouchEvent(rv, e);
        // Returning true sends the rest of the gesture to onTouchEvent instead of to the
        // RecyclerView's own scrolling.
        return active;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            int position = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
            // A finger over a gap, or over a child with no adapter position, reports nothing and
            // keeps the previous range.
            if (position == RecyclerView.NO_POSITION) return;
            // The range is ordered whatever the drag direction: with anchor 7 and the finger on 3,
            // from is 3 and to is 7.
            int from = Math.min(start, position), to = Math.max(start, position);
            // Further moves over the same item give the same range and are skipped, so the
            // listener never gets one range twice in a row.
            if (from == lastStart && to == lastEnd) return;
            listener.onSelectChange(lastStart, lastEnd, false);
            listener.onSelectChange(from, to, true);
            lastStart = from;
            lastEnd = to;
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            active = false;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnDragSelectListener {
        void onSelectChange(int start, int end, boolean isSelected);
    }
}
