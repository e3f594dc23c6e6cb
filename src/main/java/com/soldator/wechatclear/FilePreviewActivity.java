/*
 * Shows a document inside an embedded TbsReaderView, taking the file to show from the launching
 * Intent. onCreate sets up theming and the toolbar, then checkPermissionAndLoad asks for
 * external-storage write access; loadPreview runs once access is held, either at once or from
 * onRequestPermissionsResult. loadPreview starts QbSdk and, one second later, turns a VIEW data
 * Uri, a SEND stream extra or a "path" string extra into filePath, copying content Uris into the
 * app's files directory when no real path is found. The shared filePath field then drives the
 * toolbar subtitle, the reader view and the open-with and share menu actions, which fall through
 * to the default until it is set.
 */
package com.soldator.wechatclear;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.soldator.wechatclear.permission.DialogFactory;
import com.soldator.wechatclear.permission.StatusBarUtil;
import com.soldator.wechatclear.permission.StatusBarUtil2;
import com.soldator.wechatclear.permission.ThemeUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("NonConstantResourceId")
public class FilePreviewActivity extends AppCompatActivity {

    /**
     * Path of the shown file; stays null until the delayed load in loadPreview has run, and
     * becomes "" when no path could be resolved, so onOptionsItemSelected can use null to mean
     * "not loaded yet".
     */
    private String filePath;
    private Menu menu;
    private TextView cantOpenText;
    private ImageView cantOpenImage;
    /**
     * Created in loadPreview and added to the layout at run time rather than inflated; onDestroy
     * calls onStop on it only if it was created.
     */
    private TbsReaderView webView;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    /**
     * Created in loadPreview to post the delayed load; onDestroy clears its queue so the pending
     * Runnable does not run against a destroyed activity's views.
     */
    private Handler handler;

    /**
     * Wraps an ACTION_VIEW intent for the file in a chooser; getFileUri adds the read-grant flag
     * to this inner intent, which is the one the chosen app receives.
     */
    private Intent createOpenIntent(String filePath, String mime, Context context) {
        Intent openIntent = new Intent();
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openIntent.setAction("android.intent.action.VIEW");
        openIntent.setDataAndType(getFileUri(openIntent, new File(filePath), context), mime);
        return Intent.createChooser(openIntent, "");
    }
    private static Uri getFileUri(Intent intent, File file, Context context) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.soldator.wechatclear.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
    public static String getFileName(Uri uri) {
        if (uri == null) return null;
        String fileName = null;
        String path = uri.getPath();
        int cut = path.lastIndexOf('/');
        if (cut != -1) {
            fileName = path.substring(cut + 1);
        }
        return fileName;
    }
    /**
     * Returns everything after the last dot; with no dot lastIndexOf gives -1, so the whole string
     * comes back, e.g. "a.tar.gz" gives "gz" and "report" gives "report".
     */
    private String getExtension(String path) {
        return path.substring(path.lastIndexOf(".") + 1);
    }
    /**
     * Asks the content resolver for the MediaStore DATA column and returns the first row's value,
     * or null when the cursor has no rows.
     */
    private String getPathFromUri(Uri uri) {
        String filePath = null;
        String[] proj = {MediaStore.MediaColumns.DATA};
        ContentResolver cr = this.getContentResolver();
        Cursor cursor = cr.query(uri, proj, null, null, null);
        if (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }
    /**
     * Lowercases before the MimeTypeMap lookup so "PDF" and "pdf" resolve alike; a null or empty
     * extension, or one the map does not know, returns null.
     */
    private String getMimeType(String ext) {
        String type = null;
        String extension = ext;

        if (!TextUtils.isEmpty(extension)) {
            extension = extension.toLowerCase();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }

        Log.e("MIME", "系统定义的MIME类型为：" + type);
        return type;
    }
    /**
     * Starts X5 environment setup, then schedules the real work 1000 ms later on the main thread;
     * the init callbacks only log, so the fixed delay, not a callback, decides when the reader is
     * built.
     */
    private void loadPreview() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean ready) {
            }

            @Override
            public void onCoreInitFinished() {
                Log.e("onCoreInitFinished","onCoreInitFinished");
            }
        };

        QbSdk.initX5Environment(getApplicationContext(), cb);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.GONE);
                ConstraintLayout constraintLayout = findViewById(R.id.main);
                cantOpenImage = findViewById(R.id.cant_open);
                cantOpenText = findViewById(R.id.cant_open_text);
                Intent intent= getIntent();
                String action = intent.getAction();
                Uri fileUri;
                if ("android.intent.action.VIEW".equals(action)) {
                    fileUri = getIntent().getData();

                    if (!("content".equalsIgnoreCase(fileUri.getScheme()))) {
                        filePath = Uri.decode(fileUri.getEncodedPath());
                    } else {
                        // Content Uris below Android 7.0, or whose scheme-specific part contains
                        // "media", are looked up through the MediaStore DATA column; others are
                        // copied into the app's files directory and the copy is shown.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || fileUri.getSchemeSpecificPart().contains("media")) {
                            filePath = getPathFromUri(fileUri);
                        } else {
                            filePath = getFilePathFromUri(FilePreviewActivity.this, fileUri);
                        }
                    }
                } else {
                    // ACTION_SEND carries the file as an EXTRA_STREAM Uri and goes through the
                    // same two-way choice as a content Uri, without a scheme check.
                    if ("android.intent.action.SEND".equals(action)) {
                        fileUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || fileUri.getSchemeSpecificPart().contains("media")) {
                            filePath = getPathFromUri(fileUri);
                        } else {
                            filePath = getFilePathFromUri(FilePreviewActivity.this, fileUri);
                        }
                    } else {
                        // Any other launch must pass the absolute path as a "path" string extra.
                        filePath = getIntent().getStringExtra("path");
                    }
                }
                if (filePath == null) {
                    filePath = ""; // 无法从Uri得到路径：下面显示无法预览
                }
                File fileToOpen = new File(filePath);
                toolbar.setSubtitle(fileToOpen.getName());
                toolbar.setSubtitleTextColor(getResources().getColor(R.color.write));
                TbsReaderView.ReaderCallback readerCallback = new TbsReaderView.ReaderCallback() {
                };
                webView = new TbsReaderView(FilePreviewActivity.this, readerCallback);
                constraintLayout.addView(webView, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
                Bundle data = new Bundle();
                data.putString("filePath", filePath);
                // tempPath names a working directory on external storage for the reader.
                data.putString("tempPath", Environment.getExternalStorageDirectory().getAbsolutePath() + "/HyClearTBSTemp");
                // preOpen decides from the extension alone whether the reader will take the file;
                // only a true result opens it, otherwise the can't-open image and text are shown
                // in its place.
                boolean canOpen = webView.preOpen(getExtension(filePath), false);
                Log.e("", String.valueOf(canOpen));
                if (canOpen) {
                    cantOpenImage.setVisibility(View.GONE);
                    cantOpenText.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.openFile(data);
                } else {
                    cantOpenImage.setVisibility(View.VISIBLE);
                    cantOpenText.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    // The cast requires the cant_open drawable in the layout to implement
                    // Animatable; any other drawable type throws ClassCastException here.
                    Animatable animatable = (Animatable) cantOpenImage.getDrawable();
                    animatable.start();
                }
            }
        }, 1000);
    }
    /**
     * When write access is missing it requests it with request code 0 and returns; loading then
     * continues from onRequestPermissionsResult.
     */
    private void checkPermissionAndLoad() {
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        } else {
            loadPreview();
        }
    }
    /**
     * Copies through 2048-byte buffered wrappers until read returns -1 and returns the byte count
     * as an int, which overflows for sources over Integer.MAX_VALUE bytes. Both streams are closed
     * in finally whether or not the copy succeeds, and close errors are ignored.
     */
    public int copyStream(InputStream bis, OutputStream bos) throws IOException {
        int bufSize = 2048;
        byte[] buf = new byte[bufSize];
        int len = 0;
        int length = 0;

        bis = new BufferedInputStream(bis, bufSize);
        bos = new BufferedOutputStream(bos, bufSize);

        try {
            while ((len = bis.read(buf, 0, bufSize)) != -1) {
                bos.write(buf, 0, len);
                length += len;
            }
            bos.flush();
        } finally {
            try {
                bos.close();
            } catch (IOException ignored) {
            }
            try {
                bis.close();
            } catch (IOException ignored) {
            }
        }
        return length;
    }
    /**
     * Copies the Uri's content into getFilesDir() under the Uri's last path segment and returns
     * the copy's absolute path, or null when there is no name, the name leaves the directory, or
     * no file exists afterwards. A later file with the same name overwrites the earlier copy.
     */
    public String getFilePathFromUri(Context mContext, Uri uri){
        //得到该文件的文件夹路径
        File file = mContext.getFilesDir();
        String fileName = getFileName(uri);
        if (!TextUtils.isEmpty(fileName)){
            File copyFile = new File(file + File.separator +fileName);
            // getFileName never returns a '/', so ".." is the name that escapes: files/.. resolves
            // to the parent directory, which fails the prefix check and yields null.
            if (!isInsideDir(file, copyFile)) {
                return null;
            }
            //复制文件
            copyUriToFile(mContext, uri, copyFile);
            return copyFile.exists() ? copyFile.getAbsolutePath() : null;
        }
        return null;
    }
    /**
     * Compares canonical paths, adding a trailing separator to the base so a sibling such as
     * ".../files2" does not pass as inside ".../files"; any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Returns without creating the file when the resolver gives no stream; on any exception the
     * partly written file is deleted, so getFilePathFromUri sees no file and returns null.
     */
    public  void copyUriToFile(Context mContext, Uri uri, File file) {
        try {
            Log.e("path",file.getPath());
            InputStream is = mContext.getContentResolver().openInputStream(uri);
            if (null == is) return;
            OutputStream os = new FileOutputStream(file);
            copyStream(is, os);
            is.close();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete(); // 不留下复制了一半的文件
        }
    }
    /**
     * After reapplying theme and bar colours the activity is recreated, so onCreate runs again and
     * the preview is loaded again from the same intent.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyTheme(this, false, true);
        StatusBarUtil.setStatusBarColor(this, R.attr.backgroundColor, true);
        StatusBarUtil2.setToolbarColor(this, ThemeUtils.getThemeAttrColor(R.attr.toolbar, this));
        recreate();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, false, true);
        StatusBarUtil2.initWindow(this);
        setContentView(R.layout.activity_file_preview);
        StatusBarUtil.setStatusBarColor(this, R.attr.backgroundColor, true);
        StatusBarUtil2.setToolbarColor(this, ThemeUtils.getThemeAttrColor(R.attr.toolbar, this));
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs last because the delayed load uses the toolbar and progressBar fields set above.
        checkPermissionAndLoad();
    }
    /**
     * Open-with and share stay visible only for the "path" extra launch; for VIEW or SEND launches
     * from other apps both items are hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_file_preview, menu);
        this.menu = menu;
        if ("android.intent.action.SEND".equals(getIntent().getAction()) || "android.intent.action.VIEW".equals(getIntent().getAction())) {
            MenuItem openNew = menu.findItem(R.id.open_new);
            MenuItem share = menu.findItem(R.id.share);
            openNew.setVisible(false);
            share.setVisible(false);
        }
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (webView != null) {
            webView.onStop();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Before the delayed load has set filePath, both actions fall through to the default
        // handling.
        if (filePath == null) {//文件尚未加载
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == R.id.open_new) {
            File fileToOpen = new File(filePath);
            String mime = getMimeType(getExtension(fileToOpen.getName()));
            intent = createOpenIntent(filePath, mime, this);
            startActivity(intent);
        } else if (item.getItemId() == R.id.share) {
            File fileToOpen = new File(filePath);
            String mime = getMimeType(getExtension(fileToOpen.getName()));
            // Share builds a FileProvider Uri on every Android version, unlike getFileUri, so the
            // file must lie in a provider-exposed path.
            Uri uri = FileProvider.getUriForFile(this, "com.soldator.wechatclear.fileprovider", fileToOpen);
            intent = ShareCompat.IntentBuilder.from(this)
                    .setStream(uri)
                    .setType(mime)
                    .getIntent();
            startActivity(Intent.createChooser(intent, ""));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows at most one dialog, for the first denied permission other than coarse location,
     * offering to open the app's system settings page; separately it loads the preview if write
     * access is now held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (!permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                final AlertDialog dialog =DialogFactory.createDefaultDialog(this)
                        .setTitle("权限管理")
                        .setMessage("您拒绝了一些权限\n该功能需要相关权限才能正常运行\n请手动开启后重试")
                        .setPositiveButton("跳转到设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }).create();
                dialog.show();
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
                break;
            }
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadPreview();
        }
    }
}
