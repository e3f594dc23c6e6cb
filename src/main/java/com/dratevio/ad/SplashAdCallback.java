package com.dratevio.ad;

import com.bytedance.sdk.openadsdk.TTSplashAd;

public interface SplashAdCallback {

    void onSplashAdResult(boolean load, TTSplashAd splashAd);
}
