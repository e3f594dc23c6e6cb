/*
 * Stand-in for the bytedance ad SDK's express (feed) ad (see TTAdSdk): render() reports the placeholder
 * view as rendered on the main thread; a tap on the view closes the ad through the dislike dialog or
 * dislike callback that the app set.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.List;

public final class TTNativeExpressAd {

    private final View view;
    private final float widthDp;
    private final float heightDp;
    private ExpressAdInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private final FilterWord filterWord = new FilterWord("不感兴趣");

    TTNativeExpressAd(Context context, float widthDp, float heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        view = PlaceholderAd.view(context);
        view.setMinimumHeight((int) (heightDp * context.getResources().getDisplayMetrics().density));
        // A tap here goes to the dislike dialog or callback, never to onAdClicked or onAdShow,
        // which the SDK's ad calls.
        view.setOnClickListener(v -> {
            if (dislikeDialog != null) {
                dislikeDialog.show();
            } else if (dislikeCallback != null) {
                dislikeCallback.onSelected(0, filterWord.getName());
            }
        });
    }

    public void render() {
        // render always succeeds here; the SDK's ad can report onRenderFail instead.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onRenderSuccess(view, widthDp, heightDp);
        });
    }

    public View getExpressAdView() {
        return view;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public List<FilterWord> getFilterWords() {
        return Collections.singletonList(filterWord);
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        this.dislikeDialog = dialog;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    public void destroy() {
        listener = null;
        dislikeDialog = null;
        dislikeCallback = null;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
