/*
 * Downloads an update package over HTTP into update.apk in the app's external Downloads folder
 * while a modal progress dialog tracks it, then offers to hand the file to the system installer.
 * Each constructor does the whole job at once: it builds a polling task, shows the progress dialog
 * and starts a worker thread. The constructor must therefore run on a thread with a Looper, in
 * practice the main thread, because the no-argument Handler posts the view-updating tasks back to
 * that thread. The worker writes totalSize and downloadedSize, the poll reads them every 100 ms,
 * and the shared cancelled flag set by the Cancel button stops the copy loop, the polling and the
 * failure message.
 */
package com.soldator.wechatclear.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.soldator.wechatclear.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ApkDownloader {
    /**
     * Byte count from the Content-Length header, -1 when the server sends none; written by the
     * worker thread and used by the poll as the 100% mark.
     */
    private int totalSize;

    /**
     * Running total of bytes written to the file; the poll treats the download as finished only
     * when this equals totalSize exactly.
     */
    private int downloadedSize;
    private ProgressBar progressBar;
    private TextView hintText;
    private TextView titleText;
    /**
     * Bound to the Looper of the thread that constructs this object, so progressTask and failTask
     * both run there and may touch the dialog views.
     */
    private Handler handler = new Handler();
    private Runnable progressTask;
    /**
     * Volatile because the UI thread sets it from the Cancel button while the worker thread reads
     * it before every chunk.
     */
    private volatile boolean cancelled;


    /**
     * Starts the download immediately; the given activity is finished after Cancel on either
     * dialog, after the installer is launched, and on failure.
     */
    public ApkDownloader(Activity activity, Context context, String downloadUrl) {
        progressTask = new Runnable() {
            @Override
            public void run() {
                if (cancelled) return;
                // The float casts keep fractions: 512000 of 2048000 bytes gives 0.25 * 100 = 25,
                // where int division would stay at 0 until the end.
                progressBar.setProgress((int) ((float) downloadedSize / (float) totalSize * 100));
                // Until the counts meet, the task re-posts itself every 100 ms; once they are
                // equal it stops polling and asks whether to install.
                if (downloadedSize != totalSize) {
                    handler.postDelayed(progressTask, 100);
                } else {
                    // Not cancelable, so the user must pick one of the two buttons, and both of
                    // them finish the activity.
                    AlertDialog doneDialog = DialogFactory.createDefaultDialog(context)
                            .setTitle("下载完成")
                            .setMessage("要安装吗？")
                            .setCancelable(false)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    activity.finish();
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // setFlags replaces every flag, so the read grant below is
                                    // added afterwards with addFlags; NEW_TASK lets the installer
                                    // start even when context is not an Activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Uri uri;
                                    // From Android N onward the file is shared as a content URI
                                    // through the FileProvider authority with a temporary read
                                    // grant; older versions get a plain file URI. Both point at
                                    // the same path the worker wrote.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/update.apk");
                                        uri = FileProvider.getUriForFile(context, "com.soldator.wechatclear.fileprovider", file);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        uri = Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/update.apk"));
                                    }
                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    context.startActivity(intent);
                                    activity.finish();
                                }
                            })
                            .create();
                    doneDialog.show();
                    doneDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
                }
            }

        };
        // The hint line is hidden and the bar is scaled to 0..100, so it takes the percentage
        // computed by the poll directly.
        View progressView = LayoutInflater.from(context).inflate(R.layout.progress_dialog_layout, null);
        progressBar = progressView.findViewById(R.id.progressBar);
        hintText = progressView.findViewById(R.id.hintText);
        hintText.setVisibility(View.GONE);
        titleText = progressView.findViewById(R.id.titleText);
        titleText.setText("正在下载");
        progressBar.setMax(100);

        // Back and outside touches are ignored, so Cancel is the only way out, and it always sets
        // cancelled before the dialog closes.
        AlertDialog dialog = DialogFactory.createDefaultDialog(context)
                .setView(progressView)
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled = true;
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .create();

        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        // Built here once and posted from the worker on every failure path, so it runs on the
        // Handler's thread.
        Runnable failTask = failTask(dialog, context, activity);

        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/update.apk");
                // Any update.apk left from an earlier run is removed before a fresh one is
                // written.
                if (file.exists()) {
                    file.delete();
                }
                try {
                    URL url = new URL(downloadUrl);
                    FileOutputStream out = new FileOutputStream(file);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Connecting gives up after 3 s and each read after 10 s; a timeout surfaces
                    // as an IOException and posts failTask.
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(10000);
                    totalSize = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    // Only a 200 response starts polling and copying; any other code that reaches
                    // this point is logged and reported through failTask.
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        // Polling starts before the first byte arrives, so the early ticks show
                        // 0%.
                        handler.post(progressTask);
                        byte[] buffer = new byte[1024];
                        int len;
                        // cancelled is checked before each read, so Cancel stops the copy after at
                        // most one more 1024-byte chunk or one blocking read.
                        while (!cancelled && (len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            downloadedSize += len;
                        }
                        // 没有Content-Length时(-1)，读完的字节数就是文件大小
                        if (totalSize == -1) totalSize = downloadedSize;
                        dialog.dismiss();
                        out.close();
                        in.close();
                    } else {
                        Log.e("Update", "服务器返回码" + code);
                        handler.post(failTask);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    handler.post(failTask);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(failTask);
                }
            }
        }).start();
    }

    /** Unless cancelled: stops the progress, closes the dialog, says the download failed and closes screen when given. */
    private Runnable failTask(final AlertDialog dialog, final Context context, final Activity screen) {
        return new Runnable() {
            @Override
            public void run() {
                if (cancelled) return;
                handler.removeCallbacks(progressTask);
                dialog.dismiss();
                Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT).show();
                if (screen != null) screen.finish();
            }
        };
    }

    /**
     * Same download and install flow as the Activity variant, but there is no screen to close:
     * Cancel and the install prompt only dismiss their dialogs, and failTask is given null.
     */
    public ApkDownloader(Context context, String downloadUrl) {
        progressTask = new Runnable() {
            @Override
            public void run() {
                if (cancelled) return;
                progressBar.setProgress((int) ((float) downloadedSize / (float) totalSize * 100));
                if (downloadedSize != totalSize) {
                    handler.postDelayed(progressTask, 100);
                } else {
                    AlertDialog doneDialog = DialogFactory.createDefaultDialog(context)
                            .setTitle("下载完成")
                            .setMessage("要安装吗？")
                            .setCancelable(false)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining only closes the prompt; the downloaded file stays
                                    // in the Downloads folder.
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Uri uri;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/update.apk");
                                        uri = FileProvider.getUriForFile(context, "com.soldator.wechatclear.fileprovider", file);
                                        System.out.println(uri);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        uri = Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/update.apk"));
                                    }
                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    context.startActivity(intent);
                                }
                            })
                            .create();
                    doneDialog.show();
                    doneDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
                }
            }

        };
        View progressView = LayoutInflater.from(context).inflate(R.layout.progress_dialog_layout, null);
        progressBar = progressView.findViewById(R.id.progressBar);
        hintText = progressView.findViewById(R.id.hintText);
        hintText.setVisibility(View.GONE);
        titleText = progressView.findViewById(R.id.titleText);
        titleText.setText("正在下载");
        progressBar.setMax(100);

        AlertDialog dialog = DialogFactory.createDefaultDialog(context)
                .setView(progressView)
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled = true;
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        // A null screen means a failure only stops polling, dismisses the dialog and shows the
        // toast.
        Runnable failTask = failTask(dialog, context, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/update.apk");
                if (file.exists()) {
                    file.delete();
                }
                try {
                    URL url = new URL(downloadUrl);
                    FileOutputStream out = new FileOutputStream(file);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(10000);
                    totalSize = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        handler.post(progressTask);
                        byte[] buffer = new byte[1024];
                        int len;
                        while (!cancelled && (len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            downloadedSize += len;
                        }
                        // 没有Content-Length时(-1)，读完的字节数就是文件大小
                        if (totalSize == -1) totalSize = downloadedSize;
                        dialog.dismiss();
                        out.close();
                        in.close();
                    } else {
                        Log.e("Update", "服务器返回码" + code);
                        handler.post(failTask);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    handler.post(failTask);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(failTask);
                }
            }
        }).start();
    }


}
