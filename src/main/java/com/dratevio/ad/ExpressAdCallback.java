/*
 * Callback that receives a success flag and the list of loaded native express ads.
 */
package com.dratevio.ad;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public interface ExpressAdCallback {

    void onExpressAdsLoaded(boolean isSuccessful, List<TTNativeExpressAd> ads);
}
