/*
 * Eagerly created singleton that initializes the ad SDK with a fixed app configuration and hands
 * out the SDK's shared ad manager, which every loader in this package fetches before building a
 * request.
 */
package com.dratevio.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public final class AdManagerHolder {

    public final static AdManagerHolder instance = new AdManagerHolder();

    private AdManagerHolder() {}

    public final TTAdManager getAdManager(){
        return TTAdSdk.getAdManager();
    }

    public final void init(Context context){
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId("")
                .appName("微信清理大师")
                .debug(false)
                .build());
    }
}
