/*
 * Sets up an activity window's status bar in two modes, the second built on the first. initWindow
 * lets the window draw the bar background; setTransparentStatusBar adds a full-screen layout
 * behind a transparent bar. setToolbarColor is separate and only recolours a toolbar found by id.
 */
package com.soldator.wechatclear.permission;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldator.wechatclear.R;

/**
 * Window and toolbar helpers that go with StatusBarUtil: the window draws the status bar itself
 * (initWindow), or lays the content out under a transparent bar (setTransparentStatusBar).
 */
public class StatusBarUtil2 {

    /** Before setContentView: no translucent bar, the window paints the bar's colour. */
    public static void initWindow(Activity activity) {
        Window window = activity.getWindow();
        // A translucent status bar makes the system draw its own scrim and ignore
        // setStatusBarColor, so the flag is cleared before the window takes over drawing the bar
        // background.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /** A transparent bar with the content laid out under it (the layout pads itself with fitsSystemWindows). */
    public static void setTransparentStatusBar(Activity activity) {
        initWindow(activity);
        View decor = activity.getWindow().getDecorView();
        // The new flags are ORed into the current ones, so earlier settings such as light status
        // bar icons are kept. LAYOUT_STABLE keeps the insets the same whether or not the bar is
        // showing.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /** Paints the screen's toolbar (R.id.toolbar) with a colour value; no toolbar, nothing changes. */
    public static void setToolbarColor(Activity activity, int colour) {
        View toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(colour);
        }
    }
}
