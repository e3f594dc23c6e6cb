/*
 * Stand-in for the bytedance ad SDK's full-screen video ad (see TTAdSdk): shows the placeholder over the
 * activity; a tap skips and closes it.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public final class TTFullScreenVideoAd {

    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        // A tap always counts as a skip here, so onVideoComplete never fires, unlike real
        // playback.
        PlaceholderAd.showFullScreen(activity, () -> {
            if (listener != null) {
                listener.onSkippedVideo();
                listener.onAdClose();
            }
        });
        if (listener != null) listener.onAdShow();
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
