/*
 * Sends named analytics events through Umeng's MobclickAgent. Each fixed-name helper passes a
 * constant event id, and logEvent passes whatever id the caller gives.
 */
package com.soldator.wechatclear.permission;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class EventLogger {
    public static void logFileManager(Context c){
        MobclickAgent.onEvent(c,"fileManager");
    }
    public static void logEvent(Context c,String event){
        MobclickAgent.onEvent(c,event);
    }
    public static void logDownloadVideoManager(Context c){
        MobclickAgent.onEvent(c,"downloadVideoManager");
    }
    public static void logDownloadPhotoManager(Context c){
        MobclickAgent.onEvent(c,"downloadPhotoManager");
    }
    public static void logBeginQuickClean(Context c){
        MobclickAgent.onEvent(c,"beginQuickClean");
    }
    public static void logBeginCacheClean(Context c){
        MobclickAgent.onEvent(c,"beginCacheClean");
    }
}
