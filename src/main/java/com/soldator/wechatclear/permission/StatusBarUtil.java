package com.soldator.wechatclear.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

/**
 * Every method here has an empty body, so calls leave the status bar unchanged.
 */
public class StatusBarUtil {


    @TargetApi(Build.VERSION_CODES.O)
    public static void setLightStatusBar(Activity activity) {
    }


    public static void setStatusBarColor(Activity activity, int colourId, boolean isDarkMode) {
    }


    @TargetApi(Build.VERSION_CODES.O)
    public static void clearLightStatusBar(Activity activity) {
    }

}
