/*
 * Shows a Material loading dialog with the module's loading_dialog layout and hands it back to the
 * caller.
 */
package com.dratevio.user_module.pay;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.dratevio.user_module.R;

public final class LoadingDialogHelper {

    public static final LoadingDialogHelper INSTANCE = new LoadingDialogHelper();

    private LoadingDialogHelper() {
    }

    public AlertDialog showLoadingDialog(FragmentActivity activity) {
        AlertDialog dialog =
                new MaterialAlertDialogBuilder(activity)
                        .setView(R.layout.loading_dialog).setCancelable(false).show();
        return dialog;
    }
}
