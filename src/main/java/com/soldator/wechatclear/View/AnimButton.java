/*
 * Extended floating action button with small animation helpers: playAnimation adds one full turn
 * over 600 ms, expand shows the label, and reset stops any turn in progress and shows the label
 * again.
 */
package com.soldator.wechatclear.View;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

/**
 * The main screen's scan button: an extended floating action button (icon and label) that turns
 * once while a scan starts, shows its label during a selection and shrinks to its icon after a scan.
 */
public class AnimButton extends ExtendedFloatingActionButton {

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One turn of the button while the scan starts.
     */
    public void playAnimation() {
        // rotationBy adds to the current angle, so a turn interrupted midway leaves the button
        // tilted until reset sets it back to 0.
        animate().rotationBy(360f).setDuration(600).start();
    }

    /**
     * Shows the label next to the icon.
     */
    public void expand() {
        extend();
    }

    /**
     * Back to the resting state: no turn, label shown.
     */
    public void reset() {
        animate().cancel();
        setRotation(0f);
        extend();
    }
}
