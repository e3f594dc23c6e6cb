/*
 * Stand-in for Tencent TBS's QbSdk (com.tencent.smtt.sdk; the served jar refuses its document reader here). The X5
 * core is never there, so initialising reports a finished core and a view that is not X5.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            // Runs both callbacks at once; TBS calls them later.
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5);
    }
}
