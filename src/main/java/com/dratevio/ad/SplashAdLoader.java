/*
 * Requests a splash ad for a launch activity and moves on to the next screen when the ad ends. The
 * constructor stores the activity, the target intent and a result callback, and it arms a one-shot
 * jump flag. loadSplashAd gates on the SDK manager and ToggleFlags, then reports the outcome
 * through the callback and leaves display to the callback's owner. Skip and time-over events call
 * goToMain, which starts the intent and finishes the activity at most once.
 */
package com.dratevio.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dratevio.user_module.ToggleFlags;

public final class SplashAdLoader {
    private final Activity context;
    private final Intent intent;
    private TTAdNative adNative;

    /**
     * The first goToMain clears this, so a skip followed by a time-over cannot launch the next
     * screen twice.
     */
    private boolean pendingJump;

    private final SplashAdCallback splashAdLoaded;

    public final void loadSplashAd(){
        TTAdManager adManager = AdManagerHolder.instance.getAdManager();
        // When any gate fails, no callback fires and nothing here navigates away.
        if (adManager == null){return;}
        if (!ToggleFlags.getNeedUpdate()) {
            return;
        }
        if (ToggleFlags.isForceUpdate()) {
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        adNative = adManager.createAdNative(context);
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                // Errors report (false, null); onTimeout reports nothing at all.
                getSplashAdLoaded().onSplashAdResult(false, null);
            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // A null ad gets no interaction listener but is still reported with true.
                if (ad != null) {
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {

                        }

                        @Override
                        public void onAdShow(View view, int type) {

                        }

                        @Override
                        public void onAdSkip() {
                            goToMain();
                        }

                        @Override
                        public void onAdTimeOver() {
                            goToMain();
                        }
                    });
                }
                getSplashAdLoaded().onSplashAdResult(true, ad);
            }
        }, 3000);
    }

    public final void goToMain(){
        if (pendingJump) {
            pendingJump = false;
            context.startActivity(intent);
            context.finish();
        }
    }

    public final SplashAdCallback getSplashAdLoaded(){
        return splashAdLoaded;
    }

    public SplashAdLoader(Activity context, Intent intent, SplashAdCallback splashAdLoaded) {
        this.context = context;
        this.intent = intent;
        this.splashAdLoaded = splashAdLoaded;

        this.pendingJump = true;
    }
}
