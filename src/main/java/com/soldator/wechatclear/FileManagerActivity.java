/*
 * Lets the user browse files saved under several fixed download folders on external storage, open
 * them, and act on a multi-row selection: delete, rename, share or show details. A card tap calls
 * loadFiles, which fills the shared files list on a worker thread and hands it to the adapter on
 * the UI thread. Opening a folder pushes a FolderState onto history. The back key and the toolbar
 * arrow pop that entry to relist the parent and restore its scroll. Long press starts an action
 * mode with the activity as callback, and selectedPositions holds indexes into files until the
 * mode ends. The toolbar must be set in onCreate before initViews, because initViews attaches the
 * navigation listener to it.
 */
package com.soldator.wechatclear;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.soldator.wechatclear.Class.FileExtensionComparator;
import com.soldator.wechatclear.Class.FileExtensionReverseComparator;
import com.soldator.wechatclear.Class.FileNameComparator;
import com.soldator.wechatclear.Class.FileNameReverseComparator;
import com.soldator.wechatclear.Class.FileSizeComparator;
import com.soldator.wechatclear.Class.FileSizeDescComparator;
import com.soldator.wechatclear.Class.FileTimeAscComparator;
import com.soldator.wechatclear.Class.FileTimeDescComparator;
import com.soldator.wechatclear.Class.FixLinearLayoutManager;
import com.soldator.wechatclear.Class.FolderState;
import com.soldator.wechatclear.scan.FileAdapter;
import com.soldator.wechatclear.dialog.DislikeDialog;
import com.soldator.wechatclear.permission.DialogFactory;
import com.soldator.wechatclear.permission.EventLogger;
import com.soldator.wechatclear.permission.FileOpener;
import com.soldator.wechatclear.permission.StatusBarUtil;
import com.soldator.wechatclear.permission.StatusBarUtil2;
import com.soldator.wechatclear.permission.ThemeUtils;
import com.dratevio.ad.ExpressAdCallback;
import com.dratevio.ad.NativeAdLoader;

import me.zhanghai.android.fastscroll.FastScrollerBuilder;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The activity is its own ActionMode.Callback: startSupportActionMode in the long-press handler
 * passes this, so onCreateActionMode, onActionItemClicked and onDestroyActionMode below drive the
 * selection toolbar.
 */
public class FileManagerActivity extends AppCompatActivity implements ActionMode.Callback {
    private RecyclerView recyclerView;
    private MaterialCardView adCard;
    private ViewGroup adContainer;
    private TTNativeExpressAd expressAd;
    /**
     * The list the adapter shows and the one every position in selectedPositions indexes.
     * loadFiles and back navigation replace it with a new ArrayList, which is why those paths call
     * adapter.setFiles before notifying. The "weWork" branch instead clears and refills this same
     * object in place.
     */
    private List<File> files = new ArrayList<>();
    private LinearLayout fileLayout;
    /**
     * Used as a stack: the folder click handler pushes the parent path with the first visible row
     * and its top offset, and back navigation pops the last entry. An empty stack means the user
     * is at a source's top level or on the chooser.
     */
    private List<FolderState> history = new ArrayList<>();//进入某个文件夹前保留滚动位置
    private Toolbar toolbar;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Source folders built once from the external storage root. Each chooser card passes one to
     * loadFiles, and the folder click handler compares tapped paths against qqPath, wechatPath and
     * exportPath before pushing history.
     */
    private String weWorkPath = Environment.getExternalStorageDirectory().getPath() + "/tencent/WeixinWork/filecache";
    private String timPath = Environment.getExternalStorageDirectory().getPath() + "/tencent/TIMfile_recv";
    private String qqPath = Environment.getExternalStorageDirectory().getPath() + "/tencent/QQfile_recv";
    /**
     * Extra folder whose entries are appended to the listing only when loadFiles runs with type
     * "qq".
     */
    private String qqDataPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
    private String wechatPath = Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg/Download";
    /**
     * Extra folder whose entries are appended to the listing only when loadFiles runs with type
     * "wechat".
     */
    private String wechatDataPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mm/MicroMsg/Download";
    private String exportPath = Environment.getExternalStorageDirectory().getPath() + "/WeChatClean/ExportFiles/";
    /**
     * Because these are positions and not File objects, any reload or re-sort of files changes
     * which rows they name. The rename path re-maps the selection after sorting, and
     * onDestroyActionMode clears it.
     */
    public Set<Integer> selectedPositions = new HashSet<>(); //保存选中的position
    /**
     * Set true in onCreateActionMode and false in onDestroyActionMode; public so code outside this
     * class can read it.
     */
    public boolean inActionMode = false; //是否处于多选模式
    private FileAdapter adapter;
    /**
     * Non-null only while the selection toolbar is active. Tap, long press, back key and toolbar
     * arrow all branch on this null check to choose between selecting and navigating.
     */
    private ActionMode actionMode;
    /**
     * Inflated once in initViews with no parent and reused as the custom view each time action
     * mode starts, so its listeners are re-attached on every start.
     */
    private ViewGroup actionModeView; //actionBar布局
    private CheckBox selectAllBox; //全选框
    private TextView countText; //选中项数文本
    private TextView reSelectText; //反选文字按钮
    /**
     * Replaced on every loadFiles call and dismissed by the last runnable that call's worker
     * posts.
     */
    private androidx.appcompat.app.AlertDialog loadingDialog;
    /**
     * Holds the adapter position of the row whose long press started action mode; public, so code
     * outside this class can read it.
     */
    public int longPressPosition = 0;

    /**
     * Static handle assigned in onCreate, so it points at the most recently created instance.
     */
    public static FileManagerActivity instance;
    /**
     没有加载出广告，则隐藏广告位
     */
    private NativeAdLoader loadExpressAd(final MaterialCardView card, final ViewGroup container) {
        // The loader only holds the callback; no request is made until loadAd calls loadAd on the
        // returned object. The card's visibility changes only inside these callbacks: hidden on a
        // failed load, a failed render or a dislike pick, and shown on a successful render.
        NativeAdLoader adLoader = new NativeAdLoader(this, new ExpressAdCallback() {
            @Override
            public void onExpressAdsLoaded(boolean isSuccess, List<TTNativeExpressAd> ads) {
                if (isSuccess && ads != null) {
                    // Only the first ad of a successful load is kept. It is stored in a field so
                    // onDestroy can destroy it.
                    expressAd = ads.get(0);
                    expressAd.render();

                    expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {

                        }

                        @Override
                        public void onAdShow(View view, int type) {
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            // A render failure hides the whole card, not just the container.
                            card.setVisibility(View.GONE);
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            card.setVisibility(View.VISIBLE);
                            // Clearing the container first means a second successful render
                            // replaces the old ad view instead of stacking under it.
                            container.removeAllViews();
                            container.addView(view);
                        }

                        @Override
                        public void onAdDismiss() {

                        }
                    });
                    List<FilterWord> words = expressAd.getFilterWords();
                    // With no filter words, no dislike dialog is attached and the rendered ad
                    // stays as it is.
                    if (words == null || words.isEmpty()) {
                        return;
                    }
                    DislikeDialog dislikeDialog = new DislikeDialog(FileManagerActivity.this, words);
                    dislikeDialog.setListener(new DislikeDialog.FilterSelectListener() {
                        @Override
                        public void onWordSelected(FilterWord wd) {
                            // Picking any filter word hides the card. The ad object itself lives
                            // on until onDestroy destroys it.
                            card.setVisibility(View.GONE);
                        }
                    });
                    expressAd.setDislikeDialog(dislikeDialog);
                } else card.setVisibility(View.GONE);
            }
        });
        return adLoader;
    }

    /**
     * 获取图片的Uri
     */
    public static Uri getImageUri(Context context, File file){
        Uri mediaUri = null;
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The projection holds _ID alone, so this index is the only column the cursor has.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                mediaUri = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }

        // An existing media row is returned as is; only a miss inserts a new row.
        if (mediaUri != null){
            return mediaUri;
        }

        // 查询不到文件的Uri时，把文件插入到媒体库
        ContentValues values = new ContentValues();
        // The new row carries nothing but the file path in the DATA column.
        values.put(MediaStore.MediaColumns.DATA, filePath);
        mediaUri = insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, file);
        return mediaUri;
    }

    /**
     * Inserts the file's row into the media table; MediaStore under scoped storage refuses a raw path, then the
     * file goes through the FileProvider.
     */
    private static Uri insert(Context context, Uri table, ContentValues values, File file) {
        try {
            // ContentResolver.insert returns the new row's Uri or null. Only an
            // IllegalArgumentException sends the call to the FileProvider path below.
            return context.getContentResolver().insert(table, values);
        } catch (IllegalArgumentException e) {
            // The authority string must match the provider declared for the app. getUriForFile
            // throws IllegalArgumentException itself when the file lies outside the provider's
            // configured roots, and nothing here catches that second throw.
            return FileProvider.getUriForFile(context, "com.soldator.wechatclear.fileprovider", file);
        }
    }

    /**
     * 格式化时间
     */
    public static String formatDate(long time, String format) {
        // time is epoch milliseconds as returned by File.lastModified. The pattern is applied in
        // the default locale and time zone, so "yyyy-MM-dd HH:mm:ss" yields a local wall-clock
        // string.
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * 获取MIME类型
     */
    private String getMimeType(String extension) {
        String mime_type = null;
        // A null or empty extension skips the lookup and returns null, the same result an unknown
        // extension gives. The value is also written to the error log on every call.
        if (!TextUtils.isEmpty(extension)) {
            // 转为小写
            mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        Log.e("MIME", "系统定义的MIME类型为：" + mime_type);
        return mime_type;
    }

    /**
     * 递归删除文件夹下所有文件
     */
    public static void deleteRecursively(File directory) {
        // The null, missing and non-directory guards all return without deleting anything, so a
        // plain file passed here survives. Callers delete plain files with File.delete instead.
        if (directory == null) {return;}
        if ( !directory.exists()) {return;}
        if ( !directory.isDirectory()) {return;}

        // Files are deleted directly and subfolders are emptied depth-first. The boolean results
        // of delete are ignored, so a child that cannot be removed leaves its folder non-empty.
        for (File child : directory.listFiles()) {
            if (child.isFile()) {
                child.delete();
                continue;
            }
            if (child.isDirectory()) {
                deleteRecursively(child);
            }
        }
        // The folder itself goes last, because File.delete only removes a directory that is
        // already empty.
        directory.delete();
    }

    /**
     * 加载函数
     */
    private void loadFiles(String type, String path) {
        // The dialog exists before the worker starts and is dismissed by the final runnable the
        // worker posts, whichever branch it takes.
        loadingDialog = DialogFactory.createLoadingDialog(this);

        // Hidden for the whole load. Each branch either shows the list again or leaves it
        // invisible behind the empty-state image.
        recyclerView.setVisibility(View.GONE);

        //加载文件列表
        new Thread(new Runnable() {
            @Override
            public void run() {
                // "weWork" flattens files from nested folders, "comparator" only re-sorts the
                // current list, and any other type lists the given path one level deep. That last
                // case covers "wechat", "qq", "export", "tim" and "newaction".
                if (type.equals("weWork")) {
                    File weWorkFile = new File(weWorkPath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fileLayout.setVisibility(View.GONE);
                        }
                    });
                    // Null when the folder is missing or cannot be listed. It is only read in the
                    // non-null branch below.
                    File[] childFiles = weWorkFile.listFiles();
                    // Cleared in place on this worker thread, so the adapter, which may hold this
                    // same list object, sees it emptied before the refill below.
                    files.clear();
                    if (childFiles == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setVisibility(View.INVISIBLE);
                                ImageView nothingImage = findViewById(R.id.nothingImage);
                                nothingImage.setVisibility(View.VISIBLE);
                                ((Animatable) nothingImage.getDrawable()).start();
                            }
                        });

                    } else {
                        for (int i = 0; i < childFiles.length; i++) {
                            // matches() needs the whole name to be digits, so a folder named
                            // "12345" is walked while "temp" or "12a" is skipped. Plain files at
                            // this level are never added; only files inside digit-named folders
                            // are.
                            Pattern pattern = Pattern.compile("[0-9]*");
                            if (childFiles[i].isDirectory() && pattern.matcher(childFiles[i].getName()).matches()) {
                                // collectFiles appends straight into files, so all qualifying
                                // folders end up merged into one flat list with no directory rows.
                                FileManagerActivity.this.collectFiles(childFiles[i]);
                            }
                        }
                        sortFiles();
                        // A folder that lists but yields no files gets the same empty-state image
                        // as one that cannot be listed.
                        if (files.size() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    ImageView nothingImage = findViewById(R.id.nothingImage);
                                    nothingImage.setVisibility(View.VISIBLE);
                                    ((Animatable) nothingImage.getDrawable()).start();
                                }
                            });
                        } else {
                            sortFiles();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Here files is the same object the adapter already had, since
                                    // this branch refilled it in place; setFiles is called anyway
                                    // before the notify.
                                    adapter.setFiles(files);
                                    adapter.notifyDataSetChanged();
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                } else if (type.equals("comparator")) {
                    // Re-sorts the list already on screen using the preferences just saved by the
                    // sort dialog; nothing is read from disk.
                    sortFiles();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // loadFiles hid the list at the start. It is shown again only when the
                            // chooser is hidden, so sorting while the chooser is on screen keeps
                            // the list hidden.
                            if (fileLayout.getVisibility() != View.VISIBLE) recyclerView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // Lists one level only, so subfolders appear as rows that the click handler
                    // can open.
                    File file = new File(path);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fileLayout.setVisibility(View.GONE);
                        }
                    });
                    File[] listed = file.listFiles();
                    if (listed != null) {
                        // files now refers to a new list, so the adapter must receive it through
                        // setFiles before notifying. The empty branch below does not call setFiles
                        // and hides the list instead.
                        files = new ArrayList<>(Arrays.asList(listed));
                    } else {
                        files = new ArrayList<>();
                    }
                    //QQ额外路径
                    if (type.equals("qq")) {
                        // Entries from the second folder are appended after the primary ones.
                        // sortFiles then mixes both sets, and files with equal names stay as
                        // separate rows because their paths differ.
                        File qqFile = new File(qqDataPath);
                        File[] dataListed = qqFile.listFiles();
                        if (dataListed != null) {
                            ArrayList<File> dataFiles = new ArrayList<>(Arrays.asList(dataListed));
                            files.addAll(dataFiles);
                        }
                    }
                    if (type.equals("wechat")) {
                        File wechatFile = new File(wechatDataPath);
                        File[] dataListed = wechatFile.listFiles();
                        if (dataListed != null) {
                            ArrayList<File> dataFiles = new ArrayList<>(Arrays.asList(dataListed));
                            files.addAll(dataFiles);
                        }
                    }

                    // A missing, unlistable or empty folder ends here with the empty-state image.
                    if (files.size() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setVisibility(View.INVISIBLE);
                                ImageView nothingImage = findViewById(R.id.nothingImage);
                                nothingImage.setVisibility(View.VISIBLE);
                                ((Animatable) nothingImage.getDrawable()).start();
                            }
                        });
                    } else {
                        // Only a non-empty list is sorted and handed to the adapter.
                        sortFiles();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setFiles(files);
                                adapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

                // runOnUiThread posts in order, so this dismiss runs after any list update the
                // same worker posted above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * 获取Video的Uri
     */
    public static Uri getVideoUri(Context context, File file){
        Uri mediaUri = null;
        String filePath=file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media._ID },
                MediaStore.Video.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                mediaUri =  Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }
        if (mediaUri!=null){
            return mediaUri;
        }

        // 查询不到文件的Uri时，把文件插入到媒体库
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, filePath);
        mediaUri=insert(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, file);
        return mediaUri;
    }

    //获取文件夹下的所有文件并递归
    private void collectFiles(File folder) {
        // Non-directories are ignored here. The loop below recurses into subfolders and adds only
        // plain files, in the order listFiles returns them; sortFiles orders them later.
        if ( !folder.isDirectory()) {return;}
        File oldFiles[] = folder.listFiles();
        for (int i = 0; i < oldFiles.length; i++) {
            if (oldFiles[i].isDirectory()) {
                collectFiles(oldFiles[i]);
            } else {
                // Runs on the loader thread and appends straight into the shared files list.
                files.add(oldFiles[i]);
            }
        }
    }

    /**
     * 计算文件夹大小
     */
    private long folderSize(File directory) {
        long length = 0;
        // Sums file lengths depth-first: a folder holding a 100-byte file and a subfolder with 20
        // and 30 bytes totals 150. listFiles returns null for a folder that cannot be read. The
        // resulting exception is caught here, so that folder contributes what was summed before it
        // failed (zero in that case) and the parent keeps counting.
        try {
            File oldFiles[] = directory.listFiles();
            for (int i = 0; i < oldFiles.length; i++) {
                length += oldFiles[i].isDirectory() ? folderSize(oldFiles[i]) : oldFiles[i].length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return length;
    }

    /**
     * 获取Audio的Uri
     */
    public static Uri getAudioUri(Context context, File file){
        Uri mediaUri = null;
        String filePath=file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID },
                MediaStore.Audio.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/audio/media");
                mediaUri =  Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }
        if (mediaUri!=null){
            return mediaUri;
        }

        // 查询不到文件的Uri时，把文件插入到媒体库
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, filePath);
        mediaUri=insert(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, file);
        return mediaUri;
    }

    /**
     * 切换某行的选中状态
     */
    private void toggleSelection(int position) {
        // The checkbox is reached through the view holder at that layout position and flipped
        // directly, alongside the change to the set.
        CheckBox checkBox = recyclerView.findViewHolderForLayoutPosition(position).itemView.findViewById(R.id.checkBox);
        if (selectedPositions.contains(position)) {
            // selectedPositions is a Set, so the int is boxed and removed as a value, not used as
            // an index.
            selectedPositions.remove(position);
            checkBox.setChecked(false);
        } else {
            selectedPositions.add(position);
            checkBox.setChecked(true);
        }
        // Removing the last selection ends action mode instead of showing a count of zero.
        // onDestroyActionMode then resets the selection state.
        if (selectedPositions.size() == 0) {//没有选中项时退出多选模式
            actionMode.finish();
        } else {
            countText.setText(selectedPositions.size() + " 项已选");
        }

        //更新全选按钮状态
        if (files.size() == selectedPositions.size()) {
            selectAllBox.setChecked(true);
        } else {
            selectAllBox.setChecked(false);
        }
    }

    private void initViews() {
        // Runs from onCreate after setContentView and after toolbar is assigned, because the
        // navigation listener below is set on toolbar.
        recyclerView = findViewById(R.id.recyclerView);
        fileLayout = findViewById(R.id.fileLinear);
        adCard = findViewById(R.id.card_express);
        adContainer = findViewById(R.id.container_express);
        // The ad request starts here, once adCard and adContainer are found.
        loadAd();
        //button加载文件
        MaterialCardView weDown = findViewById(R.id.we_down);
        MaterialCardView qqDown = findViewById(R.id.qq_down);
        MaterialCardView exportDown = findViewById(R.id.export_file);
        MaterialCardView timDown = findViewById(R.id.tim_down);
        MaterialCardView weWorkDown = findViewById(R.id.weWork_down);
        FastScrollerBuilder fastScroller = new FastScrollerBuilder(recyclerView);
        // The fast scroller is attached to the list before the adapter and layout manager are set
        // further down.
        fastScroller.useMd2Style().build();

        // Same order of cases as onKeyDown, so a change to one needs the same change in the other.
        // An active selection is ended first. With empty history, the chooser on screen closes the
        // activity, and a top-level listing returns to the chooser. Otherwise the last history
        // entry is popped and its folder relisted.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (actionMode != null) {
                    actionMode.finish();
                } else {//普通模式
                    if (history.size() == 0) {//文件夹列表
                        if (fileLayout.getVisibility() == View.VISIBLE) {//未进入
                            setResult(RESULT_CANCELED);
                            finish();
                        } else {//返回文件夹列表
                            ImageView nothingImage = findViewById(R.id.nothingImage);
                            nothingImage.setVisibility(View.GONE);
                            fileLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            toolbar.setTitle("文件管理");
                        }
                    } else {
                        ImageView nothingImage = findViewById(R.id.nothingImage);
                        nothingImage.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // The parent folder is listed again from disk, so changes made while
                        // inside a subfolder show up. An unlistable folder gives an empty list.
                        File[] saved = new File(history.get(history.size() - 1).getPath()).listFiles();
                        files = saved == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(saved));
                        // Position and offset are read before the entry is removed from the stack.
                        int position = history.get(history.size() - 1).getPosition();
                        int top = history.get(history.size() - 1).getTop();
                        history.remove(history.size() - 1);
                        sortFiles();
                        adapter.setFiles(files);
                        adapter.notifyDataSetChanged();
                        if (recyclerView.getLayoutManager() == null) {
                            return;
                        }
                        // scrollToPositionWithOffset puts the saved row at its saved pixel offset:
                        // row 12 saved with top -40 comes back with 40 px of it above the list's
                        // top edge.
                        if (position >= 0) {
                            // scroll to restored position
                            ((FixLinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, top);
                        }
                    }

                }
            }
        });

        weDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A no-argument Handler created here uses the main looper, so the title change and
                // loadFiles run on the UI thread 200 ms after the tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toolbar.setTitle("微信下载的文件");
                        loadFiles("wechat", wechatPath);
                    }
                }, 200);
            }
        });
        qqDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toolbar.setTitle("QQ下载的文件");
                        // The "qq" type also merges the entries of qqDataPath into this listing.
                        loadFiles("qq", qqPath);
                    }
                }, 200);
            }
        });

        exportDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toolbar.setTitle("导出的文件");
                        // "export" matches no special branch in loadFiles, so this is a plain
                        // one-level listing of exportPath.
                        loadFiles("export", exportPath);
                    }
                }, 200);
            }
        });

        timDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toolbar.setTitle("Tim下载文件");
                        // "tim" is another plain one-level listing.
                        loadFiles("tim", timPath);
                    }
                }, 200);
            }
        });

        weWorkDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toolbar.setTitle("企业微信下载文件");
                        // The "weWork" branch builds its File from the weWorkPath field itself and
                        // walks only digit-named subfolders.
                        loadFiles("weWork", weWorkPath);
                    }
                }, 200);
            }
        });

        //设置列表和xml布局，1为纵向排列
        layoutManager = new FixLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        actionModeView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.action_mode_layout, null);

        // The adapter starts with the current files object. Later replacements of the list reach
        // it only through setFiles.
        adapter = new FileAdapter(this, files, new FileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // RecyclerView.NO_POSITION (-1) marks a row no longer bound to data, so the tap is
                // ignored.
                if (position == RecyclerView.NO_POSITION) {return;}
                // While action mode is active, a tap only toggles selection and never opens a
                // folder or file.
                if (!(actionMode == null)) {//actionModer已启动
                    toggleSelection(position);
                } else {
                    //进入下一级文件夹
                    if (files.get(position).isDirectory()) {
                        FixLinearLayoutManager linearLayoutManager = ((FixLinearLayoutManager) recyclerView.getLayoutManager());
                        // save RecyclerView state
                        int top = 0, scrollPosition = 0;
                        // The first attached child gives the row and pixel offset that back
                        // navigation restores. With no child, both stay 0.
                        View firstChild = linearLayoutManager.getChildAt(0);
                        if (firstChild != null) {
                            top = firstChild.getTop();
                            scrollPosition = linearLayoutManager.getPosition(firstChild);
                        }
                        //保存当前位置
                        if ( !files.get(position).getAbsolutePath().equals(qqPath) && !files.get(position).getAbsolutePath().equals(wechatPath) && !files.get(position).getAbsolutePath().equals(exportPath)) {
                            history.add(new FolderState(files.get(position).getParentFile().getAbsolutePath(), top, scrollPosition));
                        }
                        // "newaction" takes the generic one-level branch. loadFiles returns before
                        // the worker has filled the new list, so the scroll below runs against the
                        // list as it is at that moment.
                        loadFiles("newaction", files.get(position).getPath());
                        if (recyclerView.getLayoutManager() == null) {
                            return;
                        }
                        if (scrollPosition >= 0) {
                            // 回到列表顶部
                            ((FixLinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                        }
                    }//打开文件
                    else {
                        // Anything that is not a directory is handed to FileOpener by path.
                        FileOpener.openFile(files.get(position).getPath(), FileManagerActivity.this);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                // Returning true even for a stale row consumes the long press, so no click follows
                // it.
                if (position == RecyclerView.NO_POSITION) {return true;}
                if (actionMode == null) {
                    //改变颜色
                    Window window = getWindow();
                    // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    // set. onDestroyActionMode restores the toolbar colour.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(getResources().getColor(R.color.WariningRed));
                    //开启Action模式
                    longPressPosition = position;
                    // onCreateActionMode stores the mode in actionMode and returns true only when
                    // the field is still null. The returned mode is then assigned here as well.
                    actionMode = FileManagerActivity.this.startSupportActionMode(FileManagerActivity.this);
                }
                // Toggled after the mode starts, so the long-pressed row becomes the first
                // selection. A long press during an active mode just toggles that row.
                toggleSelection(position);
                return true;
            }
        });
        //设置列表
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void loadAd() {
        // Builds the loader with its callbacks first, then starts the request with a code id.
        NativeAdLoader adLoader = loadExpressAd(adCard, adContainer);
        adLoader.loadAd("YOUR_EXPRESS_AD_CODE_ID");
    }

    //获取容量
    public String formatSize(long size) {
        // Thresholds are powers of 1024. The "#.00" pattern always prints two decimals and no
        // leading zero, so 1536 gives "1.50KB", 512 gives "512.00B" and 0 gives ".00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 退出多选模式时恢复界面
     * @param mode
     */
    @Override
    public void onDestroyActionMode(ActionMode mode){
        //设置actionMode
        inActionMode = false;
        // Setting actionMode to null is what the tap, long-press and back handlers check to leave
        // selection mode.
        actionMode = null;
        selectedPositions.clear();
        //设置状态栏颜色
        StatusBarUtil.setColor(this, ThemeUtils.getThemeAttrColor(R.attr.toolbar, this));
        //修改子项选择状态
        adapter.notifyDataSetChanged();
        //设置recyclerView动画
        float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        // Rows slide in from 30 dp to the right over 400 ms, for example 90 px at density 3. This
        // mirrors the enter animation, which starts from the left.
        TranslateAnimation animation = new TranslateAnimation(offset, 0, 0, 0);
        animation.setDuration(400);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setDelay(0f);
        recyclerView.setLayoutAnimation(controller);
        // The scheduled animation plays on the next layout, which the notifyDataSetChanged above
        // triggers.
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu){
        inActionMode = true;
        selectAllBox = actionModeView.findViewById(R.id.checkBox);
        countText = actionModeView.findViewById(R.id.count);
        reSelectText = actionModeView.findViewById(R.id.reSelect);
        mode.setCustomView(actionModeView);

        reSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //反选，更改选中列表
                for (int i = 0; i < files.size(); i++) {
                    if (selectedPositions.contains(i)) {
                        // Boxed value removal from the Set, not removal by index.
                        selectedPositions.remove(i);
                    } else {
                        selectedPositions.add(i);
                    }
                    adapter.notifyItemChanged(i);
                }
                //全选按钮状态
                if (files.size() == selectedPositions.size()) {
                    selectAllBox.setChecked(true);
                } else {
                    selectAllBox.setChecked(false);
                }
                countText.setText(selectedPositions.size() + " 项已选");
            }
        });


        // actionMode is null on a fresh start, because onDestroyActionMode resets it. Only then
        // are the menu inflated, the enter animation run and the select-all listener attached.
        // Otherwise false is returned, which declines to start the mode.
        if (actionMode == null) {
            actionMode = mode;
            final MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_file_manager_action_mode, menu);
            //修改子项选择状态
            adapter.notifyDataSetChanged();
            //设置recyclerView动画
            float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
            TranslateAnimation animation = new TranslateAnimation(-offset, 0, 0, 0);
            animation.setDuration(400);

            LayoutAnimationController controller = new LayoutAnimationController(animation);
            controller.setDelay(0f);
            recyclerView.setLayoutAnimation(controller);
            recyclerView.scheduleLayoutAnimation();

            //全选多选框逻辑
            selectAllBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //全选or取消全选
                    if (selectAllBox.isChecked()) {
                        selectedPositions.clear();
                        for (int i = 0; i < files.size(); i++) {
                            // Positions 0 to size-1 are added, so the count equals the row count.
                            selectedPositions.add(i);
                            adapter.notifyItemChanged(i);
                        }
                        countText.setText(selectedPositions.size() + " 项已选");
                    } else {
                        selectedPositions.clear();
                        // Clearing through select-all keeps action mode open with a zero count,
                        // unlike toggleSelection, which ends the mode when its selection empties.
                        adapter.notifyDataSetChanged();
                        countText.setText(selectedPositions.size() + " 项已选");
                    }

                }
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        // Every menu action starts with one pass over the selection. It counts files and folders
        // and copies the positions into items, in the HashSet's iteration order, not sorted.
        final LayoutInflater inflater = LayoutInflater.from(this);
        List<Integer> items = new ArrayList<>();
        boolean hasFile = false;
        boolean hasFolder = false;
        int fileCount = 0;
        int folderCount = 0;

        //转ArrayList
        for (Integer i : selectedPositions) {
            // A selected path that no longer exists is neither file nor directory. It is still
            // counted in items but sets neither flag, so no type-specific branch below claims it.
            if (files.get(i).isFile()) {
                fileCount++;
                hasFile = true;
            }
            if (files.get(i).isDirectory()) {
                folderCount++;
                hasFolder = true;
            }
            items.add(i);
        }

        switch (menuItem.getItemId()) {
            case R.id.delete://删除操作
                //将选中文件排序
                List<Integer> deletePosition = new ArrayList<>(selectedPositions);
                // The ascending order is what makes the shift arithmetic in the delete thread
                // work: deleting [2,5,7] removes index 2, then 5-1=4, then 7-2=5 from the
                // shrinking copy.
                Collections.sort(deletePosition);
                //对话框
                View dialogProgress = inflater.inflate(R.layout.progress_dialog_layout, null);
                ProgressBar bar = dialogProgress.findViewById(R.id.progressBar);
                TextView title = dialogProgress.findViewById(R.id.titleText);
                TextView progress = dialogProgress.findViewById(R.id.progressText);
                // Created on the UI thread, so what 0 (progress count) and what 1 (surviving list)
                // are both handled there.
                Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 0:
                                progress.setText(msg.obj + "/" + deletePosition.size());
                                break;
                            case 1:
                                // msg.obj is what the worker's copy kept; the shown list loses the
                                // deleted rows here, on the UI thread, right before the notify.
                                files.retainAll(new HashSet<>((List<?>) msg.obj));
                                adapter.notifyDataSetChanged();
                                // When every row is gone, the empty-state image replaces the
                                // completion dialog.
                                if (files.size() == 0) {
                                    ImageView nothingImage = findViewById(R.id.nothingImage);
                                    nothingImage.setVisibility(View.VISIBLE);
                                    ((Animatable) nothingImage.getDrawable()).start();
                                } else {
                                    androidx.appcompat.app.AlertDialog dialog = DialogFactory.createDefaultDialog(FileManagerActivity.this)
                                            .setTitle("删除")
                                            .setCancelable(false)
                                            .setMessage("删除完成")
                                            .setPositiveButton("确定",new DialogInterface.OnClickListener(){
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .create();
                                    dialog.show();
                                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
                                }
                                break;
                        }
                    }
                };

                // items is normally non-empty, because action mode ends as soon as the selection
                // empties.
                if (items.size() > 0) {
                    androidx.appcompat.app.AlertDialog confirmDialog = DialogFactory.createDefaultDialog(this)
                            .setCancelable(false)
                            .setTitle("删除操作不可还原")
                            .setMessage("确定要删除这"+selectedPositions.size()+"项吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    androidx.appcompat.app.AlertDialog alertDialog = DialogFactory.createDefaultDialog(FileManagerActivity.this)
                                            .setView(dialogProgress)
                                            .setCancelable(false)
                                            .create();
                                    alertDialog.show();
                                    // The progress view is built once per menu click, and its
                                    // text, max and count are set before the worker starts.
                                    title.setText("正在删除");
                                    bar.setMax(deletePosition.size());
                                    progress.setText("0/"+ deletePosition.size());
                                    //删除线程
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            int count = 0;
                                            // A copy: the adapter shows files, which only the UI thread changes.
                                            List<File> left = new ArrayList<>(files);
                                            for (Integer pos : deletePosition) {
                                                // count equals the number of earlier positions
                                                // already removed from left, so pos - count is this
                                                // item's current index in the copy.
                                                int position = pos - count;
                                                if(left.get(position).isDirectory()) {
                                                    FileManagerActivity.deleteRecursively(left.get(position));
                                                } else {
                                                    left.get(position).delete();
                                                }
                                                // Removing the row keeps left matching what should
                                                // remain on screen, which the what 1 message
                                                // applies.
                                                left.remove(position);
                                                count++;
                                                Message message = new Message();
                                                message.what = 0;
                                                message.obj= count;
                                                bar.setProgress(count);
                                                handler.obtainMessage();
                                                handler.sendMessage(message);
                                            }
                                            alertDialog.dismiss();
                                            Message message = new Message();
                                            message.what = 1;
                                            message.obj = left;
                                            handler.obtainMessage();
                                            handler.sendMessage(message);
                                        }
                                    }).start();
                                    // Ending the mode clears selectedPositions right away. The
                                    // worker iterates deletePosition, a copy taken before the
                                    // dialog, so the clear does not affect it.
                                    mode.finish();
                                }
                            })//取消
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    confirmDialog.show();
                    confirmDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
                } else {
                    Snackbar.make(findViewById(R.id.mainLinear), "没有可用项", Snackbar.LENGTH_SHORT)
                            .setTextColor(Color.WHITE)
                            .show();
                }
                break;
            case R.id.details://详细信息
                if (items.size() > 0) {
                    View view = View.inflate(this, R.layout.info_dialog_layout, null);
                    TextView fileName = view.findViewById(R.id.file_name);
                    TextView filePath = view.findViewById(R.id.file_path);
                    TextView fileSize = view.findViewById(R.id.file_size);
                    TextView fileTime = view.findViewById(R.id.file_time);
                    // Created on the UI thread, so what 0 replaces the size placeholder with the
                    // formatted total from a worker.
                    Handler sizeHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 0) {
                                fileSize.setText("大小\n" + formatSize(((long) msg.obj)));
                            }
                        }
                    };

                    //当只有一个文件时
                    if (items.size() == 1 && hasFile) {
                        filePath.setVisibility(View.VISIBLE);
                        fileTime.setVisibility(View.VISIBLE);
                        fileName.setText("文件名\n" + files.get(items.get(0)).getName());
                        filePath.setText("文件路径\n" + files.get(items.get(0)).getPath());
                        fileSize.setText("大小\n" + formatSize(files.get(items.get(0)).length()));
                        try {
                            fileTime.setText("修改时间\n" + formatDate(files.get(items.get(0)).lastModified(), "yyyy-MM-dd HH:mm:ss"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (items.size() == 1 && hasFolder) {//当只有一个文件夹时
                        // A folder's size needs a full recursive walk, so it runs on a worker
                        // while the dialog shows a placeholder.
                        Thread sizeThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                long totalSize = folderSize(files.get(items.get(0)));
                                Message message = new Message();
                                message.what = 0;
                                message.obj = totalSize;
                                sizeHandler.obtainMessage();
                                sizeHandler.sendMessage(message);
                            }
                        });
                        sizeThread.start();
                        filePath.setVisibility(View.VISIBLE);
                        fileTime.setVisibility(View.VISIBLE);
                        fileName.setText("文件夹名称\n" + files.get(items.get(0)).getName());
                        filePath.setText("文件夹路径\n" + files.get(items.get(0)).getPath());
                        fileSize.setText("大小\n正在计算...");
                        try {
                            fileTime.setText("修改时间\n" + formatDate(files.get(items.get(0)).lastModified(), "yyyy-MM-dd HH:mm:ss"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (items.size() > 1 && hasFile && !hasFolder) {//当有多个文件时
                        filePath.setVisibility(View.GONE);
                        fileTime.setVisibility(View.GONE);
                        fileName.setText(items.size() + "个文件");
                        long totalSize = 0;
                        for (Integer i : items) {
                            totalSize += files.get(i).length();
                        }
                        fileSize.setText("大小\n" + formatSize(totalSize));

                    } else if (items.size() > 1 && hasFile && hasFolder) {//文件和文件夹混合
                        filePath.setVisibility(View.GONE);
                        fileTime.setVisibility(View.GONE);
                        fileName.setText(fileCount + "个文件\n" + folderCount + "个文件夹");
                        fileSize.setText("正在计算...");
                        // The mixed case adds plain lengths and recursive folder sizes on a worker
                        // thread.
                        Thread sizeThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                long totalSize = 0;
                                for (Integer i : items) {
                                    if (files.get(i).isFile()) {
                                        totalSize += files.get(i).length();
                                    } else if (files.get(i).isDirectory()) {
                                        totalSize += folderSize(files.get(i));
                                    }
                                }

                                Message message = new Message();
                                message.what = 0;
                                message.obj = totalSize;
                                sizeHandler.obtainMessage();
                                sizeHandler.sendMessage(message);
                            }
                        });
                        sizeThread.start();

                    } else if (items.size() > 1 && !hasFile && hasFolder) {//当只有多个文件夹时
                        filePath.setVisibility(View.GONE);
                        fileTime.setVisibility(View.GONE);
                        fileName.setText(folderCount + "个文件夹");
                        fileSize.setText("正在计算...");
                        // Only folders: each one is walked with folderSize on a worker, and the
                        // sum arrives through sizeHandler.
                        Thread sizeThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                long totalSize = 0;
                                for (Integer i : items) {
                                    totalSize += folderSize(files.get(i));
                                }
                                Message message = new Message();
                                message.what = 0;
                                message.obj = totalSize;
                                sizeHandler.obtainMessage();
                                sizeHandler.sendMessage(message);
                            }
                        });
                        sizeThread.start();
                    }


                    // Built after any size worker has started. Its message can arrive before or
                    // after show; either way it updates the TextView, which already exists in
                    // view.
                    androidx.appcompat.app.AlertDialog infoDialog = DialogFactory.createDefaultDialog(this)
                            .setTitle("详细信息")
                            .setView(view)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    infoDialog.show();
                    infoDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
                } else {
                    Snackbar.make(findViewById(R.id.mainLinear), "没有可用项", Snackbar.LENGTH_SHORT)
                            .setTextColor(Color.WHITE)
                            .show();
                }
                break;
            case R.id.rename://重命名操作
                if (items.size() > 0) {
                    final View view = inflater.inflate(R.layout.rename_dialog_layout, null);
                    TextInputEditText editText = view.findViewById(R.id.editText);
                    // The field is prefilled with the first item's name, which is the only item
                    // when the dialog opens.
                    editText.setText(files.get(items.get(0)).getName());

                    if (items.size() <= 1) {
                        //打开重命名对话框
                        final androidx.appcompat.app.AlertDialog dialog = DialogFactory.createDefaultDialog(FileManagerActivity.this)
                                .setView(view)
                                .setCancelable(false)
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", null)
                                .create();
                        dialog.show();
                        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View button) {
                                System.out.println("点击确定按钮");
                                if (TextUtils.isEmpty(editText.getText())) {//不能为空
                                    TextInputLayout textInputLayout = view.findViewById(R.id.textInputLayout);
                                    textInputLayout.setErrorEnabled(true);
                                    textInputLayout.setError("内容不能为空");
                                } else {
                                    // The new name is joined to the current parent folder, so the
                                    // file is renamed in place.
                                    File newName = new File(files.get(items.get(0)).getParentFile().getAbsolutePath() + "/" + editText.getText());
                                    // Another file's name is refused (renameTo would overwrite that file); a
                                    // failed rename keeps the dialog open with the error and the list as it was.
                                    if (newName.exists() && !newName.getName().equalsIgnoreCase(files.get(items.get(0)).getName())
                                            || !files.get(items.get(0)).renameTo(newName)) {
                                        TextInputLayout textInputLayout = view.findViewById(R.id.textInputLayout);
                                        textInputLayout.setErrorEnabled(true);
                                        textInputLayout.setError("重命名失败");
                                        return;
                                    }
                                    // The renamed File replaces its row, then sortFiles may move
                                    // it. indexOf then finds its new position by File path
                                    // equality.
                                    files.set(items.get(0), newName);
                                    adapter.notifyItemChanged(items.get(0));
                                    //文件排序
                                    sortFiles();
                                    // The selection follows the renamed file to its new row.
                                    selectedPositions.clear();
                                    selectedPositions.add(files.indexOf(newName));
                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                System.out.println("点击取消按钮");
                                dialog.dismiss();
                            }
                        });
                    } else {
                        Snackbar.make(findViewById(R.id.mainLinear), "只能重命名单个文件", Snackbar.LENGTH_SHORT)
                                .setTextColor(Color.WHITE)
                                .show();
                    }

                } else {
                    Snackbar.make(findViewById(R.id.mainLinear), "没有可用项", Snackbar.LENGTH_SHORT)
                            .setTextColor(Color.WHITE)
                            .show();
                }
                break;
            case R.id.share://分享操作
                if (!(items.size() > 0)) {
                    Snackbar.make(findViewById(R.id.mainLinear), "没有可用项", Snackbar.LENGTH_SHORT)
                            .setTextColor(Color.WHITE)
                            .show();
                } else if (hasFile && !hasFolder) {
                    Intent shareIntent = null;
                    if (selectedPositions.size() > 1) {
                        //多文件分享,有几个文件就解析几个文件
                        ArrayList<Uri> shareImageList = new ArrayList<>();
                        StringBuilder mimeType = new StringBuilder();
                        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);//创建Builder

                        for (Integer i : selectedPositions) {
                            Uri uri = null;
                            // The extension is the text after the last dot; a name with no dot
                            // gives lastIndexOf -1, so "README" yields the whole name.
                            String strEnd = files.get(i).getName().substring(files.get(i).getName().lastIndexOf(".") + 1);
                            String mime = getMimeType(strEnd);
                            if (strEnd.equalsIgnoreCase("jpg") || strEnd.equalsIgnoreCase("jpge") || strEnd.equalsIgnoreCase("png") || strEnd.equalsIgnoreCase("gif")) {
                                uri = getImageUri(this, files.get(i));
                            } else if (strEnd.equalsIgnoreCase("mp4") || strEnd.equalsIgnoreCase("3gp") || strEnd.equalsIgnoreCase("avi") || strEnd.equalsIgnoreCase("mov")) {
                                uri = getVideoUri(this, files.get(i));
                            } else if (strEnd.equalsIgnoreCase("wav") || strEnd.equalsIgnoreCase("mp3") || strEnd.equalsIgnoreCase("amr")) {
                                uri = getAudioUri(this, files.get(i));
                            } else {
                                // Extensions with no media table get a FileProvider Uri from API
                                // 24 (N) up, and a file Uri below it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(this, "com.soldator.wechatclear.fileprovider", files.get(i));
                                } else {
                                    uri = Uri.fromFile(files.get(i));
                                }
                            }
                            //保存mime：各文件共同的类型，同大类不同类型为"大类/*"，否则"*/*"
                            if (mimeType.length() == 0) {
                                mimeType.append(mime == null ? "*/*" : mime);
                            } else if (mime == null || !mime.startsWith(mimeType.substring(0, mimeType.indexOf("/") + 1))) {
                                mimeType.replace(0, mimeType.length(), "*/*");
                            } else if (!mime.contentEquals(mimeType)) {
                                mimeType.replace(mimeType.indexOf("/") + 1, mimeType.length(), "*");
                            }
                            builder.addStream(uri);
                            //添加Uri
                            shareImageList.add(uri);
                        }

                        // ACTION_SEND_MULTIPLE carries the Uri list in EXTRA_STREAM. The read
                        // grant lets the receiving app open content Uris, and the chooser wraps
                        // the intent.
                        Intent mutiIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        mutiIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mutiIntent.setType(mimeType.toString());
                        mutiIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareImageList);
                        shareIntent = Intent.createChooser(mutiIntent, "多文件共享");
                    } else if (selectedPositions.size() == 1) {
                        //单文件分享
                        Uri shareUri = null;
                        // Runs once, since exactly one position is selected. Only image and video
                        // extensions use the media lookup here; everything else, audio included,
                        // gets a FileProvider Uri.
                        for (Integer i : selectedPositions) {
                            String strEnd = files.get(i).getName().substring(files.get(i).getName().lastIndexOf(".") + 1);
                            getMimeType(strEnd);
                            if (strEnd.equalsIgnoreCase("jpg") || strEnd.equalsIgnoreCase("jpge") || strEnd.equalsIgnoreCase("png") || strEnd.equalsIgnoreCase("gif")) {
                                shareUri = getImageUri(this, files.get(i));
                            } else if (strEnd.equalsIgnoreCase("mp4") || strEnd.equalsIgnoreCase("3gp") || strEnd.equalsIgnoreCase("avi") || strEnd.equalsIgnoreCase("mov")) {
                                shareUri = getVideoUri(this, files.get(i));
                            } else {
                                shareUri = FileProvider.getUriForFile(this, "com.soldator.wechatclear.fileprovider", files.get(i));
                            }
                        }

                        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);//创建Builder
                        Intent singleIntent = builder
                                .setStream(shareUri)//这里传入共享的uri
                                .setType("*/*")//共享的文件类型
                                .getIntent();
                        shareIntent = Intent.createChooser(singleIntent, "共享");
                    } else {
                        // With no selected positions, shareIntent stays null, and this break skips
                        // startActivity.
                        break;
                    }
                    startActivity(shareIntent);
                } else if (hasFolder && !hasFile) {
                    Snackbar.make(findViewById(R.id.mainLinear), "只有文件夹", Snackbar.LENGTH_LONG)
                            .setTextColor(Color.WHITE)
                            .show();
                } else if (hasFile && hasFolder) {
                    Snackbar.make(findViewById(R.id.mainLinear), "包含文件夹", Snackbar.LENGTH_LONG)
                            .setTextColor(Color.WHITE)
                            .show();
                }
                break;
        }
        // false is returned for every item, including the ones handled above.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false tells the framework the menu was not changed.
        return false;
    }

    //多条件排序
    public void sortFiles() {
        // Each enabled key is applied as a separate full sort. Collections.sort is stable, so the
        // last one applied decides the order and the earlier ones only break ties; the order of
        // application is time, extension, size, name.
        SharedPreferences preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Ascending is tested before descending, so if both flags were true ascending would win.
        // With nothing saved, the defaults give a newest-first time sort. This method runs on
        // whichever thread calls it: the loader thread in loadFiles, and the UI thread for back
        // navigation and rename.
        if (preferences.getBoolean("date_comparator", true) && preferences.getBoolean("ascending", false)) {
            Collections.sort(files,new FileTimeAscComparator());
        } else if (preferences.getBoolean("date_comparator", true) && preferences.getBoolean("descending", true)) {
            Collections.sort(files, new FileTimeDescComparator());
        }
        if (preferences.getBoolean("type_comparator", false) && preferences.getBoolean("ascending", false)) {
            Collections.sort(files, new FileExtensionComparator());
        } else if (preferences.getBoolean("type_comparator", false) && preferences.getBoolean("descending", true)) {
            Collections.sort(files, new FileExtensionReverseComparator());
        }
        if (preferences.getBoolean("size_comparator", false) && preferences.getBoolean("ascending", false)) {
            Collections.sort(files, new FileSizeComparator());
        } else if (preferences.getBoolean("size_comparator", false) && preferences.getBoolean("descending", true)) {
            Collections.sort(files, new FileSizeDescComparator());
        }
        if (preferences.getBoolean("name_comparator", false) && preferences.getBoolean("ascending", false)) {
            Collections.sort(files, new FileNameComparator());
        } else if (preferences.getBoolean("name_comparator", false) && preferences.getBoolean("descending", true)) {
            Collections.sort(files, new FileNameReverseComparator());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Theme and status bar are reapplied, then recreate() builds a new instance. history, the
        // selection and the shown list are not saved here, so the new instance starts again from
        // initViews.
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyTheme(FileManagerActivity.this, false, true); //恢复主题
        StatusBarUtil.setStatusBarColor(this, R.attr.backgroundColor, true);
        StatusBarUtil.setColor(this, ThemeUtils.getThemeAttrColor(R.attr.toolbar, this));
        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        ThemeUtils.applyTheme(FileManagerActivity.this, false, true); //恢复主题
        StatusBarUtil2.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        EventLogger.logFileManager(this);
        // toolbar must be assigned before initViews, which attaches the navigation listener to it.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        instance = this;
        StatusBarUtil.setStatusBarColor(this, R.attr.backgroundColor, true);
        StatusBarUtil.setColor(this, ThemeUtils.getThemeAttrColor(R.attr.toolbar, this));
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_file_manager_toolbar, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // expressAd is set only after a successful load, so it stays null when no ad arrived.
        if (expressAd != null) expressAd.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press is consumed by returning true, so the default back behaviour never
        // runs; super handles other keys only. The cases match the toolbar navigation listener in
        // initViews.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (actionMode != null) {
                actionMode.finish();
            } else {
                if (history.size() == 0) {//文件夹列表
                    if (fileLayout.getVisibility() == View.VISIBLE) {//未进入
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {//返回文件夹列表
                        ImageView nothingImage = findViewById(R.id.nothingImage);
                        nothingImage.setVisibility(View.GONE);
                        fileLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        toolbar.setTitle("文件管理");
                    }
                } else {
                    ImageView nothingImage = findViewById(R.id.nothingImage);
                    nothingImage.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Relists the saved parent from disk, then restores its first visible row and
                    // offset after sorting.
                    File[] saved = new File(history.get(history.size() - 1).getPath()).listFiles();
                    files = saved == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(saved));
                    int position = history.get(history.size() - 1).getPosition();
                    int top = history.get(history.size() - 1).getTop();
                    history.remove(history.size() - 1);
                    sortFiles();
                    adapter.setFiles(files);
                    adapter.notifyDataSetChanged();
                    if (recyclerView.getLayoutManager() == null) {
                        return true;
                    }
                    if (position >= 0) {
                        // scroll to restored position
                        ((FixLinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, top);
                    }
                }

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.sort) {//打开排序方式选择对话框
            // The dialog is prefilled with the same defaults sortFiles uses, so what it shows
            // matches the current order.
            View dialogView = LayoutInflater.from(this).inflate(R.layout.comparator_dialog_layout, null);
            RadioButton date = dialogView.findViewById(R.id.date_comparator);
            RadioButton size = dialogView.findViewById(R.id.size_comparator);
            RadioButton name = dialogView.findViewById(R.id.name_comparator);
            RadioButton type = dialogView.findViewById(R.id.type_comparator);
            RadioButton descending = dialogView.findViewById(R.id.descending);
            RadioButton ascending = dialogView.findViewById(R.id.ascending);
            SharedPreferences preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            date.setChecked(preferences.getBoolean("date_comparator", true));
            size.setChecked(preferences.getBoolean("size_comparator", false));
            name.setChecked(preferences.getBoolean("name_comparator", false));
            type.setChecked(preferences.getBoolean("type_comparator", false));
            ascending.setChecked(preferences.getBoolean("ascending", false));
            descending.setChecked(preferences.getBoolean("descending", true));

            androidx.appcompat.app.AlertDialog dialog = DialogFactory.createDefaultDialog(this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // All six flags are written together, so a button the dialog leaves
                            // unchecked is stored as false.
                            editor.putBoolean("date_comparator", date.isChecked());
                            editor.putBoolean("size_comparator", size.isChecked());
                            editor.putBoolean("name_comparator", name.isChecked());
                            editor.putBoolean("type_comparator", type.isChecked());
                            editor.putBoolean("ascending", ascending.isChecked());
                            editor.putBoolean("descending", descending.isChecked());
                            // commit writes the values before loadFiles starts its worker, whose
                            // sortFiles reads them back.
                            editor.commit();
                            loadFiles("comparator", "");
                        }
                    })
                    .create();
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        }
        // Every item, including the sort action handled above, is also passed on to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Only forwards to the superclass; the loader thread and the ad are not paused here.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
