/*
 * Opens a file path in a suitable app, or in the in-app preview screen, choosing by file
 * extension. openFile checks that the file exists, lowercases the extension and picks a builder.
 * Audio and video get a view intent with playback extras. Images, apk, chm and unknown types get a
 * plain view intent. Html uses a content URI on the system html provider, and office, pdf and txt
 * files go to FilePreviewActivity. File URIs come from getFileUri, which switches to the app's
 * FileProvider on Android 7 and later. A missing file or no matching app shows a short toast.
 */
package com.soldator.wechatclear.permission;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.soldator.wechatclear.FilePreviewActivity;

import java.io.File;
import java.util.Locale;

public class FileOpener {

    public static void openFile(String filePath, Context c) {

        File file = new File(filePath);

        if (!file.exists()) {

            // The toast tells the user that the file was moved or deleted.
            Toast.makeText(c, "打开失败，原因：文件已经被移动或者删除", Toast.LENGTH_SHORT).show();
            return;
        }

        String end = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase(Locale.getDefault());

        Intent intent;


        if (end.equals("m4a") ||
                end.equals("mp3") ||
                end.equals("mid") ||
                end.equals("xmf") ||
                end.equals("ogg") ||
                end.equals("wav") ||
                end.equals("amr")) {
            intent = buildMediaIntent(filePath,"audio/*",c);

        } else if (end.equals("3gp") ||
                end.equals("mp4")  ||
                end.equals("avi")  ||
                end.equals("mov")  ||
                end.equals("wmv")) {
            intent = buildMediaIntent(filePath,"video/*",c);

        } else if (end.equals("jpg") ||
                end.equals("gif") ||
                end.equals("png") ||
                end.equals("jpeg") ||
                end.equals("bmp")) {
            intent = buildFileIntent(filePath, "image/*",c);


        } else if (end.equals("apk")) {
            intent = buildFileIntent(filePath,"application/vnd.android.package-archive",c);

        } else if (end.equals("html") || end.equals("htm")) {
            intent =  buildHtmlIntent(filePath);
        } else if (end.equals("ppt") || end.equals("pptx")) {
            // Office, pdf and txt files are shown inside the app, with the path passed as the
            // "path" extra.
            intent = new Intent(c, FilePreviewActivity.class);
            intent.putExtra("path", filePath);

        } else if (end.equals("xls") || end.equals("xlsx")) {
            intent = new Intent(c, FilePreviewActivity.class);

            intent.putExtra("path", filePath);

        } else if (end.equals("doc") || end.equals("docx")) {
            intent = new Intent(c, FilePreviewActivity.class);
            intent.putExtra("path", filePath);

        } else if (end.equals("pdf")) {
            intent = new Intent(c, FilePreviewActivity.class);
            intent.putExtra("path", filePath);
        } else if (end.equals("chm")) {
            intent = buildFileIntent(filePath,"application/x-chm",c);

        } else if (end.equals("txt")) {
            intent = new Intent(c, FilePreviewActivity.class);
            intent.putExtra("path", filePath);
        } else {
            intent = buildFileIntent(filePath,"*/*",c);

        }



        try {
            // Only ActivityNotFoundException is caught, which is the case where no installed app
            // handles the type; the toast then says that no app can open the file.
            c.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(c, "打开失败，原因：没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * FLAG_ACTIVITY_NEW_TASK lets this intent start from a non-activity Context.
     */
    private static Intent buildFileIntent(String path, String type,Context c) {

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(getFileUri(intent,new File(path),c), type);

        return intent;
    }

    /**
     * Unlike buildFileIntent, this sets no NEW_TASK flag, so it needs an activity Context to
     * start; the oneshot and configchange extras go to the receiving player as 0.
     */
    private static Intent buildMediaIntent(String path, String type,Context c) {

        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        intent.setDataAndType(getFileUri(intent,new File(path),c),type);
        return intent;
    }


    /**
     * The URI's authority is the system html file provider and its path is the raw file path; no
     * read grant flag is added.
     */
    private static Intent buildHtmlIntent(String path) {

        Intent intent;

        Uri uri = Uri.parse(path).buildUpon()
                .encodedAuthority("com.android.htmlfileprovider")
                .scheme("content").encodedPath(path).build();

        intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "text/html");
        return intent;
    }

    private static Uri getFileUri(Intent intent, File file,Context c){
        Uri fileUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(c, "com.soldator.wechatclear.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(file);
        }


        return fileUri;
    }
}
