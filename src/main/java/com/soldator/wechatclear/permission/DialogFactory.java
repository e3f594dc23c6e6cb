/*
 * Creates MaterialAlertDialogBuilder instances, almost all in the app's filled-button overlay
 * theme and pre-filled with a title, a message and buttons. Each method returns the builder, so
 * callers can add more before calling create or show. Only createLoadingDialog shows a dialog
 * itself; for every other method, showing is left to the caller. In the multi-button methods, the
 * button with the highest number always becomes the positive one, and each listener goes with the
 * button of the same number.
 */
package com.soldator.wechatclear.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.soldator.wechatclear.R;

public class DialogFactory {


    /**
     * The dialog is shown at once and cannot be dismissed by back or an outside touch, so the
     * caller must keep the returned dialog and dismiss it.
     */
    public static androidx.appcompat.app.AlertDialog createLoadingDialog(FragmentActivity
                                                                         activity) {
        return new MaterialAlertDialogBuilder(activity)
                .setView(R.layout.loading_dialog)
                .setCancelable(false)
                .show();
    }

    /**
     * Themed builder with nothing else set; ApkDownloader uses it for both its progress dialog and
     * its install prompt.
     */
    public static MaterialAlertDialogBuilder createDefaultDialog
    (Context context) {
        return new MaterialAlertDialogBuilder(context,
                R.style.ThemeOverlay_Catalog_MaterialAlertDialog_FilledButton);
    }

    /**
     * Same as createDefaultDialog, but the caller chooses the theme overlay resource.
     */
    public static MaterialAlertDialogBuilder createDialog(Context context, int style) {
        return new MaterialAlertDialogBuilder(context, style);
    }

    /**
     * The single button is the positive one, so listener receives DialogInterface.BUTTON_POSITIVE
     * as which.
     */
    public static MaterialAlertDialogBuilder createOneButtonDialog(Context context,
                                                        String title,
                                                        String msg,
                                                        String button, DialogInterface.OnClickListener listener) {
        return new MaterialAlertDialogBuilder(context,
                R.style.ThemeOverlay_Catalog_MaterialAlertDialog_FilledButton)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(button,listener);
    }

    /**
     * 生成带有两个按钮的dialog
     */
    public static MaterialAlertDialogBuilder createTwoButtonDialog(Context context,
                                                        String title,
                                                        String msg,
                                                        String button1,
                                                        String button2,
                                                        DialogInterface.OnClickListener listener1,
                                                        DialogInterface.OnClickListener listener2) {
        // The mapping runs opposite to the argument order: button2 with listener2 becomes the
        // positive button and button1 with listener1 the negative one.
        return new MaterialAlertDialogBuilder(context,
                R.style.ThemeOverlay_Catalog_MaterialAlertDialog_FilledButton)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(button2, listener2)
                .setNegativeButton(button1, listener1);
    }

    /**
     * 生成带有两个按钮的dialog和view
     */
    public static MaterialAlertDialogBuilder createTwoButtonDialogWithView(Context context,
                                                                String title,
                                                                String msg,
                                                                String button1,
                                                                String button2,
                                                                DialogInterface.OnClickListener listener1,
                                                                DialogInterface.OnClickListener listener2,
                                                                View view) {
        // Same button mapping as createTwoButtonDialog, plus the given custom view.
        return new MaterialAlertDialogBuilder(context,
                R.style.ThemeOverlay_Catalog_MaterialAlertDialog_FilledButton)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(button2, listener2)
                .setNegativeButton(button1, listener1)
                .setView(view);
    }

    /**
     * 生成带有三个按钮的dialog
     */
    public static MaterialAlertDialogBuilder createThreeButtonDialog(Context context,
                                                          String title,
                                                          String msg,
                                                          String button1,
                                                          String button2,
                                                          String button3,
                                                          DialogInterface.OnClickListener listener1,
                                                          DialogInterface.OnClickListener listener2,
                                                          DialogInterface.OnClickListener listener3) {
        // button3 becomes the positive button, button2 the negative and button1 the neutral one,
        // each paired with the listener of the same number.
        return new MaterialAlertDialogBuilder(context,
                R.style.ThemeOverlay_Catalog_MaterialAlertDialog_FilledButton)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(button3, listener3)
                .setNegativeButton(button2, listener2)
                .setNeutralButton(button1,listener1);
    }
}
