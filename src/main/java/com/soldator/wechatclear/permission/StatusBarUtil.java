package com.soldator.wechatclear.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.core.graphics.ColorUtils;

/**
 * Status-bar colour and icon helpers. A light status bar has dark icons.
 */
public class StatusBarUtil {


    @TargetApi(Build.VERSION_CODES.O)
    public static void setLightStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }


    /**
     * colourId is a theme attribute (R.attr.backgroundColor, R.attr.bottomToolBar). With isDarkMode
     * the icons follow the new colour too (see apply).
     */
    public static void setStatusBarColor(Activity activity, int colourId, boolean isDarkMode) {
        setColor(activity, ThemeUtils.getThemeAttrColor(colourId, activity));
        if (isDarkMode) {
            apply(activity);
        }
    }


    @TargetApi(Build.VERSION_CODES.O)
    public static void clearLightStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Paints the status bar with a colour value. */
    public static void setColor(Activity activity, int colour) {
        StatusBarUtil2.initWindow(activity);
        activity.getWindow().setStatusBarColor(colour);
    }

    /** Dark icons on a light status bar, light icons on a dark one. */
    public static void apply(Activity activity) {
        if (ColorUtils.calculateLuminance(activity.getWindow().getStatusBarColor() | 0xFF000000) > 0.5) {
            setLightStatusBar(activity);
        } else {
            clearLightStatusBar(activity);
        }
    }

}
