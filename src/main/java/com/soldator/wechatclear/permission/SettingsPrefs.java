/*
 * Reads and writes app settings as booleans in the private "setting" SharedPreferences file, the
 * same file that holds the share warning flag. Each setter stores one key with apply, which
 * updates memory at once and writes to disk in the background. Each getter returns its key, or a
 * fixed default when the key is unset. The defaults are dark mode off, auto dark mode off, cache
 * sorted by date rather than size, and descending rather than ascending.
 */
package com.soldator.wechatclear.permission;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {
    public static void setDarkMode(Context c, boolean isDarkMode) {
        SharedPreferences.Editor editor = getPreferences(c).edit();
        editor.putBoolean("IS_DARK_MODE", isDarkMode);
        editor.apply();
    }

    public static boolean isDarkMode(Context c) {
        return getPreferences(c).getBoolean("IS_DARK_MODE", false);
    }

    public static void setAutoDarkMode(Context c, boolean isAutoDarkMode) {
        SharedPreferences.Editor editor = getPreferences(c).edit();
        editor.putBoolean("is_auto_dark_mode", isAutoDarkMode);
        editor.apply();
    }

    public static boolean isAutoDarkMode(Context c) {
        return getPreferences(c).getBoolean("is_auto_dark_mode", false);
    }

    public static void setCacheDateComparator(Context c, boolean isDateComparator) {
        SharedPreferences.Editor editor = getPreferences(c).edit();
        editor.putBoolean("cache_date_comparator", isDateComparator);
        editor.apply();
    }

    public static boolean isCacheDateComparator(Context c) {
        return getPreferences(c).getBoolean("cache_date_comparator", true);
    }

    /**
     * Writes the size key even though its parameter is named isDateComparator. Nothing here keeps
     * the date and size keys, or the ascending and descending keys, exclusive of each other.
     */
    public static void setCacheSizeComparator(Context c, boolean isDateComparator) {
        SharedPreferences.Editor editor = getPreferences(c).edit();
        editor.putBoolean("cache_size_comparator", isDateComparator);
        editor.apply();
    }

    public static boolean isCacheSizeComparator(Context c) {
        return getPreferences(c).getBoolean("cache_size_comparator", false);
    }

    public static void setCacheAscending(Context c, boolean ascending) {
        SharedPreferences.Editor editor = getPreferences(c).edit();
        editor.putBoolean("cache_ascending", ascending);
        editor.apply();
    }

    public static boolean isCacheAscending(Context c) {
        return getPreferences(c).getBoolean("cache_ascending", false);
    }

    public static void setCacheDescending(Context c, boolean descending) {
        SharedPreferences.Editor editor = getPreferences(c).edit();
        editor.putBoolean("cache_descending", descending);
        editor.apply();
    }

    public static boolean isCacheDescending(Context c) {
        return getPreferences(c).getBoolean("cache_descending", true);
    }

    /**
     * Looked up on every call; Android caches SharedPreferences per file name, so repeated calls
     * return the same object.
     */
    private static SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }
}
