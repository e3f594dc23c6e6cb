/*
 * Loads and shows one full-screen video ad, gated by time since it was last shown.
 * loadFullScreenVideoAd checks the SDK manager, the ToggleFlags pair and the show time stored in
 * the "lastShowAd" preferences, then requests an ad asynchronously. The SDK callbacks store the
 * ad, and they mark it ready only once its video is cached. showFullScreenVideoAd re-checks the
 * flags and plays the ad only when adReady is true, so a load must come first and a show does
 * nothing until the cache callback fires. Displaying the ad writes the current time back, which
 * restarts the waiting window.
 */
package com.dratevio.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.dratevio.user_module.ToggleFlags;

public final class FullScreenVideoAdManager {

    public TTAdNative adNative;
    public TTFullScreenVideoAd fullScreenVideoAd;
    /**
     * Every failed gate and every load error sets this false, and only onFullScreenVideoCached
     * sets it true. A show never resets it, so a later show call invokes the same ad object again.
     */
    private boolean adReady;

    public final TTFullScreenVideoAd getFullScreenVideoAd(){
        return fullScreenVideoAd;
    }

    public final void loadFullScreenVideoAd(Activity activity){
        SharedPreferences sp = activity.getSharedPreferences("lastShowAd", Context.MODE_PRIVATE);
        // The editor is captured by the onAdShow callback below, so the timestamp is written when
        // the ad appears, not during this call.
        SharedPreferences.Editor editor = sp.edit();
        TTAdManager adManager = AdManagerHolder.instance.getAdManager();
        if (adManager == null){
            adReady = false;
            return;
        }
        // Ads load only while getNeedUpdate() is true and isForceUpdate() is false; the show path
        // re-checks the same pair.
        if (!ToggleFlags.getNeedUpdate()) {
            adReady = false;
            return;
        }
        if (ToggleFlags.isForceUpdate()) {
            adReady = false;
            return;
        }
        // With no stored time, the default of 0 makes the difference the whole clock value, so a
        // first run passes. A show at t followed by a call at t + 3,600,000 ms is rejected.
        long now = System.currentTimeMillis();
        // Load at most once every two hours after the last show
        if (now - sp.getLong("lastShowVideoTime", 0) < 7200000) {
            adReady = false;
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(2)
                .build();
        // A fresh native loader is created on each load call and kept in adNative.
        adNative = adManager.createAdNative(activity);

        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failure leaves any previously stored ad in place but marks it unusable.
                setAdReady(false);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // The ad is stored here but adReady is not touched, so showing waits for the
                // cached-video callback.
                setFullScreenVideoAd(ttFullScreenVideoAd);
                getFullScreenVideoAd().setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        // Writes the key that the load gate reads; apply() persists it
                        // asynchronously.
                        editor.putLong("lastShowVideoTime", System.currentTimeMillis());
                        editor.apply();
                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {

                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                setAdReady(true);
            }
        });
    }

    public final void setFullScreenVideoAd(TTFullScreenVideoAd ttFullScreenVideoAd){
        this.fullScreenVideoAd = ttFullScreenVideoAd;
    }

    public final void setAdReady(boolean b){
        this.adReady = b;
    }

    public final void showFullScreenVideoAd(Activity activity){
        if (!ToggleFlags.getNeedUpdate()) {
            adReady = false;
            return;
        }
        if (ToggleFlags.isForceUpdate()) {
            adReady = false;
            return;
        }
        if (adReady) {
            fullScreenVideoAd.showFullScreenVideoAd(activity);
        }
    }
}
