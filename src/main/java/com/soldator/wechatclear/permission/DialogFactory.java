package com.soldator.wechatclear.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.e;

import com.google.android.material.g.b_2;
import com.soldator.wechatclear.R;

public class DialogFactory {


    public static androidx.appcompat.app.b_2 createLoadingDialog(e
                                                                         activity) {
        return new b_2(activity)
                .b(R.layout.loading_dialog)
                .b(false)
                .c();
    }

    public static b_2 createDefaultDialog
    (Context context) {
        return new b_2(context,
                R.style.ThemeOverlay_Catalog_MaterialAlertDialog_FilledButton);
    }

    public static b_2 createDialog(Context context, int style) {
        return new b_2(context, style);
    }

    public static b_2 createOneButtonDialog(Context context,
                                                        String title,
                                                        String msg,
                                                        String button, DialogInterface.OnClickListener listener) {
        return new b_2(context,
                R.style.ThemeOverlay_Catalog_MaterialAlertDialog_FilledButton)
                .c(title)
                .d(msg)
                .d(button,listener);
    }

    /**
     * 生成带有两个按钮的dialog
     */
    public static b_2 createTwoButtonDialog(Context context,
                                                        String title,
                                                        String msg,
                                                        String button1,
                                                        String button2,
                                                        DialogInterface.OnClickListener listener1,
                                                        DialogInterface.OnClickListener listener2) {
        return new b_2(context,
                R.style.ThemeOverlay_Catalog_MaterialAlertDialog_FilledButton)
                .c(title)
                .d(msg)
                .d(button2, listener2)
                .e(button1, listener1);
    }

    /**
     * 生成带有两个按钮的dialog和view
     */
    public static b_2 createTwoButtonDialogWithView(Context context,
                                                                String title,
                                                                String msg,
                                                                String button1,
                                                                String button2,
                                                                DialogInterface.OnClickListener listener1,
                                                                DialogInterface.OnClickListener listener2,
                                                                View view) {
        return new b_2(context,
                R.style.ThemeOverlay_Catalog_MaterialAlertDialog_FilledButton)
                .c(title)
                .d(msg)
                .d(button2, listener2)
                .e(button1, listener1)
                .d(view);
    }

    /**
     * 生成带有三个按钮的dialog
     */
    public static b_2 createThreeButtonDialog(Context context,
                                                          String title,
                                                          String msg,
                                                          String button1,
                                                          String button2,
                                                          String button3,
                                                          DialogInterface.OnClickListener listener1,
                                                          DialogInterface.OnClickListener listener2,
                                                          DialogInterface.OnClickListener listener3) {
        return new b_2(context,
                R.style.ThemeOverlay_Catalog_MaterialAlertDialog_FilledButton)
                .c(title)
                .d(msg)
                .d(button3, listener3)
                .e(button2, listener2)
                .f(button1,listener1);
    }
}
