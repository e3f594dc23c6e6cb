/*
 * Stand-in for the bytedance ad SDK's splash ad (see TTAdSdk): the placeholder view; a tap on it skips the
 * ad.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public final class TTSplashAd {

    private final View splashView;
    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        splashView = PlaceholderAd.view(context);
        // Only onAdSkip fires here; the SDK's splash also calls onAdShow, onAdClicked and
        // onAdTimeOver.
        splashView.setOnClickListener(v -> {
            if (listener != null) listener.onAdSkip();
        });
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
