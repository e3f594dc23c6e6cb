/*
 * Process-wide static flags set by VipChecker.checkAdSwitch and read elsewhere; both start false
 * and keep their last written value until changed.
 */
package com.dratevio.user_module;

public class ToggleFlags {

    private static boolean needUpdate = false;
    private static boolean forceUpdate = false;

    public static void setNeedUpdate(boolean need) {
        needUpdate = need;
    }

    public static boolean getNeedUpdate() {
        return needUpdate;
    }

    public static void setForceUpdate(boolean force) {
        forceUpdate = force;
    }

    public static boolean isForceUpdate() {
        return forceUpdate;
    }
}
