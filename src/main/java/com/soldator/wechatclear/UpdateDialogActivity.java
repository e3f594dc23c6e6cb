/*
 * Shows an update prompt built from the JSON string in the "json" intent extra, using its
 * versionName, updateLog and url fields. The dialog cannot be cancelled, so the user must press
 * one of its two buttons. The positive button dismisses the dialog and finishes the activity. The
 * negative button starts an ApkDownloader with the url and dismisses the dialog. If the JSON
 * cannot be parsed or lacks versionName or updateLog, the exception is printed and no dialog
 * appears.
 */
package com.soldator.wechatclear;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.soldator.wechatclear.permission.ApkDownloader;
import com.soldator.wechatclear.permission.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_dialog);
        String json = getIntent().getStringExtra("json");
        try {
            // Effectively final, so the click listener below can read url from it later.
            JSONObject updateInfo = new JSONObject(json);
            AlertDialog dialog = DialogFactory.createDefaultDialog(this)
                    .setCancelable(false)
                    .setTitle("有新版本：" + updateInfo.getString("versionName"))
                    .setMessage(updateInfo.getString("updateLog"))
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                        }
                    })
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // url is read only when the button is pressed. If it is
                                    // missing, the exception is printed and the dialog stays open.
                                    new ApkDownloader(UpdateDialogActivity.this, UpdateDialogActivity.this, updateInfo.getString("url"));
                                    dialog.dismiss();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                        }
                    }).create();
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
