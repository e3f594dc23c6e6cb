/*
 * Stand-in for the bytedance ad SDK (com.bytedance.sdk.openadsdk), which is not served here. It loads no
 * ads from any network: every request is answered with one plain placeholder ad (a solid view labelled
 * "AD"). The ad manager exists once init has run.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static TTAdManager adManager;

    /**
     * Ignores the config, whose app id the SDK needs.
     */
    public static void init(Context context, TTAdConfig config) {
        adManager = new TTAdManager();
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
