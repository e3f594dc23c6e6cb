/*
 * Loads one rewarded video ad for a given user and shows it with a listener the caller supplies.
 * loadRewardVideoAd checks the SDK manager and the ToggleFlags pair, then builds a request
 * carrying the user id and a logged/unlogged tag. Its asynchronous load callback stores the ad and
 * sets adReady. showRewardVideoAd re-checks the flags, then attaches the listener and plays the
 * stored ad only when adReady is true. Callers can poll isAdReady in between.
 */
package com.dratevio.ad;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dratevio.user_module.ToggleFlags;

public final class RewardVideoAdManager {

    private TTAdNative adNative;
    private TTRewardVideoAd rewardVideoAd;
    /**
     * Becomes true as soon as the ad object arrives, without waiting for the video cache callback.
     */
    private boolean adReady;

    public final boolean isAdReady(){
        return adReady;
    }

    public final void showRewardVideoAd(Activity activity, TTRewardVideoAd.RewardAdInteractionListener listener){
        if (!ToggleFlags.getNeedUpdate()) {
            adReady = false;
            return;
        }
        if (ToggleFlags.isForceUpdate()) {
            adReady = false;
            return;
        }
        if (adReady) {
            // The listener is attached just before showing, so each show reports to whichever
            // caller requested it.
            rewardVideoAd.setRewardAdInteractionListener(listener);
            rewardVideoAd.showRewardVideoAd(activity);
        }
    }

    public final void loadRewardVideoAd(Activity activity, String userid, boolean isLogged){
        TTAdManager adManager = AdManagerHolder.instance.getAdManager();
        if (adManager ==  null){
            adReady = false;
            return;
        }
        if (!ToggleFlags.getNeedUpdate()) {
            adReady = false;
            return;
        }
        if (ToggleFlags.isForceUpdate()) {
            adReady = false;
            return;
        }
        // The login state travels as the literal media extra "logged" or "unlogged", alongside the
        // user id.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                //奖励的名称
                .setRewardName("")
                //奖励的数量
                .setRewardAmount(1)
                //用户id
                .setUserID(userid)
                .setOrientation(1)
                .setMediaExtra(isLogged ? "logged" : "unlogged")
                .build();
        adNative = adManager.createAdNative(activity);
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Logs the SDK message under the TTAD tag; the error code is dropped.
                Log.e("TTAD", message);
                setAdReady(false);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                setRewardVideoAd(ttRewardVideoAd);
                setAdReady(true);
            }

            @Override
            public void onRewardVideoCached() {

            }
        });
    }

    public final void setRewardVideoAd(TTRewardVideoAd ttRewardVideoAd){
        rewardVideoAd = ttRewardVideoAd;
    }

    public final void setAdReady(boolean b){
        this.adReady = b;
    }
}
