/*
 * Full-screen pager over one MediaFile list, chosen by the intent's "tag" extra, with buttons to
 * delete, share, export and show details of the current file. Each page is a PhotoFragment from
 * ContentPagerAdapter, and this activity is their PhotoActionListener. Fragments report when a
 * load ends, which shows or hides share and export, and when a tap should slide the top and bottom
 * bars away. The date and size labels are set at start, on each page change and after a delete.
 * Deletes shrink mediaList and add to deletedSize, which goes back to the caller with result code
 * 1 and the "delete" extra.
 */
package com.soldator.wechatclear;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.soldator.wechatclear.Class.SaveData;
import com.soldator.wechatclear.View.PhotoViewPager;
import com.soldator.wechatclear.model.MediaFile;
import com.soldator.wechatclear.permission.DialogFactory;
import com.soldator.wechatclear.permission.FileShareHelper;
import com.soldator.wechatclear.permission.StatusBarUtil;
import com.soldator.wechatclear.permission.ThemeUtils;
import com.soldator.wechatclear.scan.ContentPagerAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PhotoViewActivity extends AppCompatActivity implements PhotoFragment.PhotoActionListener {
    private PhotoViewPager viewPager;
    private TextView dateText, sizeText;
    private List<MediaFile> mediaList;
    private ContentPagerAdapter adapter;
    private LinearLayout deleteButton, shareButton, exportButton, infoButton;
    private ImageButton backButton;
    private View navigationBar, topBar;
    /**
     * Bytes freed by deletes whose file.delete() succeeded; returned to the caller under the
     * "delete" extra.
     */
    long deletedSize = 0;
    /**
     * deleted is set once the user confirms any delete, even if the file could not be removed, and
     * it picks result 1 over RESULT_CANCELED. The two hidden flags hold the state of the last bar
     * animation requested.
     */
    boolean deleted = false, navigationHidden = false, topBarHidden = false;

    /**
     * time is in seconds and is scaled to milliseconds, so 60 becomes 60000. Formatting uses the
     * default locale and time zone.
     */
    public static String formatDate(long time, String pattern) {
        Date date = new Date(time * 1000);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    /**
     * Fills R.layout.info_dialog_layout: name, path and size come from file, and the time line
     * comes from the current pager item.
     */
    private void showFileInfo(File file) {
        View view = View.inflate(this, R.layout.info_dialog_layout, null);
        TextView nameTextView = view.findViewById(R.id.file_name);
        TextView pathTextView = view.findViewById(R.id.file_path);
        TextView sizeTextView = view.findViewById(R.id.file_size);
        TextView timeTextView = view.findViewById(R.id.file_time);

        pathTextView.setVisibility(View.VISIBLE);
        timeTextView.setVisibility(View.VISIBLE);

        nameTextView.setText("文件名\n" + file.getName());
        pathTextView.setText("文件路径\n" + file.getPath());
        sizeTextView.setText("大小\n" + formatFileSize(file.length()));
        // Any exception while reading the current item is printed, and the time view is left
        // without this text.
        try{
            timeTextView.setText("修改时间\n" + formatDate(mediaList.get(viewPager.getCurrentItem()).getSize(), "yyyy-MM-dd HH:mm:ss"));
        } catch (Exception e) {e.printStackTrace();}

        AlertDialog dialog = DialogFactory.createDefaultDialog(this)
                .setTitle("详细信息")
                .setView(view)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {public void onClick(DialogInterface arg0, int arg1) {}})
                .create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Hides the bottom bar by sliding it down twice its height over 200 ms, or slides it back to
     * 0. A 56 px bar moves to translationY 112. The early returns turn a repeat request for the
     * current state into a no-op.
     */
    private void animateNavigation(final boolean hide) {
        if (navigationHidden && hide) return;
        if (!navigationHidden && !hide) return;
        navigationHidden = hide;
        int moveY = hide ? (navigationBar.getHeight() * 2) : 0;
        navigationBar.animate().translationY(moveY).setDuration(200).start();
    }

    /**
     * Same pattern for the top bar, but it moves upward over 300 ms: a 48 px bar goes to
     * translationY -96 when hidden.
     */
    private void animateTopBar(final boolean hide) {
        if (topBarHidden && hide) return;
        if (!topBarHidden && !hide) return;
        topBarHidden = hide;
        int moveY = hide ? -(topBar.getHeight() * 2) : 0;
        topBar.animate().translationY(moveY).setDuration(300).start();
    }

    /**
     * Picks the unit by thresholds of 1024, 1048576 and 1073741824 bytes. "#.00" always prints two
     * decimals and no leading zero, so 1536 gives "1.50KB", 1048576 gives "1.00MB" and 0 gives
     * ".00B".
     */
    public String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        return (size < 1024) ? (df.format((double) size) + "B") : (size < 1048576) ? (df.format((double) size / 1024) + "KB") : (size < 1073741824) ? (df.format((double) size / 1048576) + "MB") : (df.format((double) size / 1073741824) + "GB");
    }

    @Override
    public void onPhotoAction(int action) {
        // The check uses the pager's current page, which may not be the fragment that sent the
        // action. Share and export are shown only when that page's placeholder is GONE, which
        // means its image loaded.
        if (action == PhotoFragment.ACTION_ENABLE_VIEW_PAGER) {
            ImageView imageView = adapter.getFragment(viewPager.getCurrentItem()).getView().findViewById(R.id.moreImage);
            if (imageView.getVisibility() == View.GONE) {
                shareButton.setVisibility(View.VISIBLE);
                exportButton.setVisibility(View.VISIBLE);
            } else if (imageView.getVisibility() == View.VISIBLE){
                shareButton.setVisibility(View.GONE);
                exportButton.setVisibility(View.GONE);
            }
        } else if (action == PhotoFragment.ACTION_TOGGLE_CONTROLS) {
            // A tap on any photo toggles both bars together.
            toggleControls();
        }
    }

    /**
     * oldPath is read and newPath written exactly as given. Only the fixed ExportFiles folder is
     * created, so newPath must point into it or into a folder that already exists.
     */
    public void copyFile(String oldPath, String newPath) {
        // The copy runs on a new thread, so this method returns before it is done. Once it is, a
        // dialog says whether the export worked; errors are printed too.
        new Thread(new Runnable() {
            public void run() {
                String title = "导出完成";
                try {
                    File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/WeChatClean/ExportFiles");
                    // mkdirs creates any missing parents. If it cannot, opening the output stream
                    // below throws and the failure title is used.
                    if( !folder.exists() ) folder.mkdirs();
                    int byteRead = 0;
                    //读入原文件
                    BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(oldPath));
                    BufferedOutputStream outputStream =
                        new BufferedOutputStream(new FileOutputStream(newPath));
                    // Copies in 1024-byte chunks. read returns -1 at end of file, and only the
                    // byteRead bytes actually read are written each time.
                    byte[] bytes = new byte[1024];
                    while ( (byteRead = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, byteRead);
                    }
                    // Closing the buffered output flushes its last bytes to newPath.
                    outputStream.close();
                    inputStream.close();
                }
                catch (Exception e) { e.printStackTrace(); title = "导出失败";}
                // Copied into a final local so that the UI-thread Runnable can capture it.
                final String result = title;
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The activity may have finished while the copy ran; then no dialog is
                        // shown.
                        if (isFinishing()) return;
                        AlertDialog dialog = DialogFactory.createDefaultDialog(PhotoViewActivity.this)
                                .setTitle(result)
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {}
                                })
                                .create();
                        dialog.show();
                        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
                    }
                });
            }
        }).start();
    }

    /**
     * Both bars follow the top bar's flag, so one tap always sends them the same way.
     */
    public void toggleControls() {
        boolean hide = !topBarHidden;
        animateTopBar(hide);
        animateNavigation(hide);
    }

    /**
     * When this is called, it reapplies the theme and status bar color, and recreate() then
     * rebuilds the activity, so onCreate reloads mediaList and the pager.
     */
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        ThemeUtils.applyTheme(this, false, false);
        StatusBarUtil.setColor(this, ThemeUtils.getThemeAttrColor(R.attr.toolbar, this));
        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated views use it.
        ThemeUtils.applyTheme(this, false, false);
        StatusBarUtil.apply(this);
        setContentView(R.layout.activity_photo_view);

        Window window = getWindow();
        // setStatusBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.black));
        StatusBarUtil.apply(this);

        // The tag picks which SaveData list to show; a tag that matches none of these leaves
        // mediaList null.
        if (getIntent().getStringExtra("tag").equals("QqImage")) {
            mediaList = SaveData.getQqImage();
        } else if (getIntent().getStringExtra("tag").equals("QzoneImage")) {
            mediaList = SaveData.getQzoneImage();
        } else if (getIntent().getStringExtra("tag").equals("QQSaveImage")) {
            mediaList = SaveData.getQqDownloadImage();
        } else if (getIntent().getStringExtra("tag").equals("WeImage")) {
            mediaList = SaveData.getWeImage();
        } else if (getIntent().getStringExtra("tag").equals("SnsImage")) {
            mediaList = SaveData.getSnsImage();
        } else if (getIntent().getStringExtra("tag").equals("WeSaveImage")) {
            mediaList = SaveData.getWeDownloadImage();
        } else if (getIntent().getStringExtra("tag").equals("timDownloadImage")) {
            mediaList = SaveData.getTimDownloadImage();
        } else if (getIntent().getStringExtra("tag").equals("timImage")) {
            mediaList = SaveData.getTimImage();
        } else if (getIntent().getStringExtra("tag").equals("weWorkDownloadImage")) {
            mediaList = SaveData.getWeWorkDownloadImage();
        } else if (getIntent().getStringExtra("tag").equals("weWorkImage")) {
            mediaList = SaveData.getWeWorkImage();
        } else if (getIntent().getStringExtra("tag").equals("weWorkEmoji")) {
            mediaList = SaveData.getWeWorkEmoji();
        }

        dateText = findViewById(R.id.date_text);
        sizeText = findViewById(R.id.size_text);
        backButton = findViewById(R.id.back_bt);
        viewPager = findViewById(R.id.viewPager);
        topBar = findViewById(R.id.top_bar);
        navigationBar = findViewById(R.id.navigation);

        deleteButton = findViewById(R.id.deleteButton);
        shareButton = findViewById(R.id.shareButton);
        infoButton = findViewById(R.id.infoButton);
        exportButton = findViewById(R.id.exportButton);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog dialog = DialogFactory.createDefaultDialog(PhotoViewActivity.this)
                        .setTitle("删除")
                        .setMessage("确定要删除该项目吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            // Deletes the current page's file, removes its item from mediaList and
                            // notifies the adapter. If the last page was removed and the list is
                            // now empty, the activity returns result 1 and finishes. If other
                            // items remain, it jumps to page 0. Otherwise the index stays, so with
                            // 5 items, deleting index 2 shows the former index 3, and deleting
                            // index 4 moves to index 0.
                            public void onClick(DialogInterface arg0, int arg1) {
                                deleted = true;
                                int count = mediaList.size(); //在删除前获取大小
                                int currentItem = viewPager.getCurrentItem();

                                File file = new File(mediaList.get(
                                        viewPager.getCurrentItem()).getName());
                                long length = file.length(); //统计文件大小
                                // Only a successful delete adds to deletedSize, though deleted was
                                // set above either way.
                                if (file.delete()) deletedSize += length;
                                // True when the removed item was the last page.
                                if (count - 1 == currentItem) {
                                    mediaList.remove(viewPager.getCurrentItem());
                                    adapter.notifyDataSetChanged();
                                    if (mediaList.size() == 0) {
                                        Intent intent = new Intent();
                                        intent.putExtra("delete",deletedSize);
                                        PhotoViewActivity.this.setResult(1, intent); PhotoViewActivity.this.finish();
                                        return;
                                    } else viewPager.setCurrentItem(0);
                                } else {
                                    mediaList.remove(viewPager.getCurrentItem());
                                    adapter.notifyDataSetChanged();
                                }
                                // Refreshes the labels for whichever item is now current after the
                                // removal.
                                String date = formatDate(mediaList.get(
                                        viewPager.getCurrentItem()).getSize(),"yyyy-MM-dd");
                                String size = formatFileSize(mediaList.get(
                                        viewPager.getCurrentItem()).getTime());
                                dateText.setText(date);
                                sizeText.setText(size);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {arg0.dismiss();}
                        })
                        .create();
                dialog.show();
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The helper is built with the current file and is not kept afterwards.
                new FileShareHelper(PhotoViewActivity.this, PhotoViewActivity.this, new File(mediaList.get(viewPager.getCurrentItem()).getName()),true,false); } });
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFileInfo(new File(mediaList.get(viewPager.getCurrentItem()).getName())); } });
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copy is named after the source file plus ".jpg", so "a.png" is exported as
                // ExportFiles/a.png.jpg under external storage.
                copyFile(mediaList.get(viewPager.getCurrentItem()).getName(),
                        Environment.getExternalStorageDirectory().getPath()+"/WeChatClean/ExportFiles/"+
                                new File(mediaList.get(viewPager.getCurrentItem()).getName()).getName()+".jpg");
            }
        });

        System.out.println("-----------------viewPager初始化-----------------");
        adapter = new ContentPagerAdapter(getSupportFragmentManager(), mediaList);
        viewPager.setAdapter(adapter);
        // The position extra defaults to 0. The page listener is added after this call, so it does
        // not fire for the first page; the labels for it are set at the end of onCreate.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                // Refreshes the labels for the new page, then shows share and export only if that
                // page's placeholder is GONE.
                String date = formatDate(mediaList.get(position).getSize(), "yyyy-MM-dd");
                String size = formatFileSize(mediaList.get(position).getTime());
                dateText.setText(date);
                sizeText.setText(size);

                ImageView imageView = adapter.getFragment(position).getView().findViewById(R.id.moreImage);
                if (imageView.getVisibility() == View.GONE) {
                    shareButton.setVisibility(View.VISIBLE);
                    exportButton.setVisibility(View.VISIBLE);
                } else if (imageView.getVisibility() == View.VISIBLE){
                    shareButton.setVisibility(View.GONE);
                    exportButton.setVisibility(View.GONE);
                }

                if (imageView.getVisibility() == View.GONE) {
                    shareButton.setVisibility(View.VISIBLE);
                    exportButton.setVisibility(View.VISIBLE);
                } else if (imageView.getVisibility() == View.VISIBLE){
                    shareButton.setVisibility(View.GONE);
                    exportButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {}
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Result 1 with deletedSize if any delete was confirmed, otherwise
                // RESULT_CANCELED. finish() sits outside the else, so it runs in both cases.
                Intent intent = new Intent();
                intent.putExtra("delete",deletedSize);
                if (deleted) PhotoViewActivity.this.setResult(1, intent); else
                    PhotoViewActivity.this.setResult(RESULT_CANCELED); PhotoViewActivity.this.finish();
            }
        });
        // Sets the labels for the starting page, because onPageSelected does not run for it.
        String date = formatDate(mediaList.get(getIntent().getIntExtra("position", 0)).getSize(), "yyyy-MM-dd");
        String size = formatFileSize(mediaList.get(getIntent().getIntExtra("position", 0)).getTime());
        dateText.setText(date);
        sizeText.setText(size);
    }

    /**
     * Consumes the back key press with the same result logic as the back button and returns true.
     * Other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("delete",deletedSize);
            if (deleted) PhotoViewActivity.this.setResult(1, intent); else
                PhotoViewActivity.this.setResult(RESULT_CANCELED); PhotoViewActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    public void onResume() {
        super.onResume();
    }
}
