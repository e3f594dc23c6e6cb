/*
 * Part of the bytedance ad SDK stand-in (see TTAdSdk): the one plain placeholder that every ad shows, a
 * solid view labelled "AD", and the full-screen window of the video ads.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

final class PlaceholderAd {

    private PlaceholderAd() {
    }

    static TextView view(Context context) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x45, 0x5A, 0x64));
        return view;
    }

    /** Shows the ad over the activity; a tap closes it and runs onClose. */
    static void showFullScreen(Activity activity, Runnable onClose) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = view(activity);
        view.setOnClickListener(v -> {
            dialog.dismiss();
            onClose.run();
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
