/*
 * Stand-in for the bytedance ad SDK's base of an app's own dislike dialog (see TTAdSdk): a plain dialog
 * that the express ad shows when its placeholder is tapped.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;

public abstract class TTDislikeDialogAbstract extends Dialog {

    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }
}
