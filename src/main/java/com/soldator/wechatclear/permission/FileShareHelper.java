package com.soldator.wechatclear.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.soldator.wechatclear.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Creating an instance is what triggers sharing; the no-argument constructor leaves every field
 * but the empty list unset and shares nothing.
 */
public class FileShareHelper {
    Context context;
    File file;
    /**
     * Starts empty; the list constructor replaces it with the caller's own list, not a copy.
     */
    ArrayList<Uri> shareUris = new ArrayList<>();
    Boolean isImage;
    Activity activity;
    public FileShareHelper(){

    }
    public FileShareHelper(Activity activity, Context c, File f, boolean isImage,boolean showWarn){
        context = c;
        this.activity = activity;
        file = f;
        this.isImage = isImage;
        // This is the same "setting" file that SettingsPrefs uses. "shareMessage" defaults to
        // true, so the warning shows until the user picks the don't-remind button.
        final SharedPreferences prferences = c.getSharedPreferences("setting", Context.MODE_PRIVATE);

        if(showWarn && prferences.getBoolean("shareMessage",true)){

            // The dialog warns that cache files may not share correctly and suggests exporting
            // first; the cancel button closes it without sharing.
            androidx.appcompat.app.AlertDialog dialog = DialogFactory.createDefaultDialog(c)
                    .setTitle("共享")
                    .setMessage("由于缓存文件特殊性,可能无法正常分享\n建议先导出后再分享")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNeutralButton("不再提醒", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // commit writes the flag synchronously before sharing begins.
                            SharedPreferences.Editor editor =prferences.edit();
                            editor.putBoolean("shareMessage",false);
                            editor.commit();

                            shareSingle();
                        }
                    })
                    .setPositiveButton("继续分享", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareSingle();
                        }
                    }).create();
            // show has to come first, because an AlertDialog creates its window decoration and
            // buttons only once shown, and getButton returns null before that.
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textSubTitle,context));
        }
        else {
            shareSingle();
        }

    }
    /**
     * Same flow as the single-file constructor, but for URIs the caller has already built; they
     * are sent as given, and shareMultiple only adds the read grant flag.
     */
    public FileShareHelper(Activity activity,Context c, ArrayList<Uri> shareFileUris, boolean isImage, boolean showWarn){
        context = c;
        this.activity = activity;
        shareUris = shareFileUris;
        this.isImage = isImage;
        final SharedPreferences prferences = c.getSharedPreferences("setting", Context.MODE_PRIVATE);

        if(showWarn && prferences.getBoolean("shareMessage",true)){

            androidx.appcompat.app.AlertDialog dialog = DialogFactory.createDefaultDialog(c)
                    .setTitle("共享")
                    .setMessage("由于缓存文件特殊性,可能无法正常分享\n建议先导出后再分享")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNeutralButton("不再提醒", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            SharedPreferences.Editor editor =prferences.edit();
                            editor.putBoolean("shareMessage",false);
                            editor.commit();
                            shareMultiple();
                        }
                    })
                    .setPositiveButton("继续分享", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareMultiple();
                        }
                    }).create();
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        }
        else {
            shareMultiple();
        }



    }

    //单文件分享
    private void shareSingle(){

        // If FileProvider rejects the file, the helpers return null, and that null is passed on to
        // setStream as it is.
        androidx.core.app.ShareCompat.IntentBuilder builder ;
        String type;
        if(isImage){
            Uri uri = getFileUriForShare(context, file);
            builder = androidx.core.app.ShareCompat.IntentBuilder.from(activity).setStream(uri);
            type = "image/*";
        }
        else {
            Uri uri = getFileUri(context, file);
            builder = androidx.core.app.ShareCompat.IntentBuilder.from(activity).setStream(uri);
            type = "video/*";
        }

        Intent intent = builder.setType(type).getIntent();
        // The chooser title reads "共享" (share).
        context.startActivity(Intent.createChooser(intent,"共享"));

    }


    private void shareMultiple(){

        // Both branches add the same read grant and differ only in MIME type; the stored URIs go
        // into EXTRA_STREAM as one parcelable list.
        Intent multipleIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        if(isImage) {
            multipleIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            multipleIntent.setType("image/*");
        }
        else {
            multipleIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            multipleIntent.setType("video/*");
        }

        multipleIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
        context.startActivity(Intent.createChooser(multipleIntent,"多文件共享"));
    }


    public Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context, "com.soldator.wechatclear.fileprovider", file);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return Uri.fromFile(file);
        }
        return null;
    }

    /**
     * Returns the same URI as getFileUri in every case; shareSingle uses it for images.
     */
    public Uri getFileUriForShare(Context context, File file) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context, "com.soldator.wechatclear.fileprovider", file);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return Uri.fromFile(file);
        }
        return null;

    }
}
