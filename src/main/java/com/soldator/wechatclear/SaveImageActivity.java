package com.soldator.wechatclear;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.soldator.wechatclear.View.DragSelectTouchListener;
import com.soldator.wechatclear.fragment.SaveMediaFragment;
import com.soldator.wechatclear.permission.EventLogger;
import com.soldator.wechatclear.permission.FileOpener;
import com.soldator.wechatclear.permission.ThemeUtils;
import com.soldator.wechatclear.scan.SelectImageAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The images (or, with extra "isVideo", the videos) that the chat apps saved, one tab per app. A long press starts
 * selecting and dragging extends the selection; the selection can be deleted. An image opens in PhotoViewActivity,
 * a video in another app.
 */
public class SaveImageActivity extends AppCompatActivity implements SaveMediaFragment.SaveMediaHost, ActionMode.Callback {
    private static final String[] TITLES = {"微信", "QQ", "Tim", "企业微信"};
    private static final String[] IMAGE_TAGS = {"WeSaveImage", "QQSaveImage", "timDownloadImage", "weWorkDownloadImage"};
    private static final String[] IMAGE_TYPES = {"WeSaveImage", "QQSaveImage", "timDownloadImage", "WeWorkSaveImage"};
    private static final String[] VIDEO_TAGS = {"WeSaveVideo", "QQSaveVideo", "timDownloadVideo", "weWorkDownloadVideo"};
    private static final String[] VIDEO_TYPES = {"WeSaveVideo", "QQSaveVideo", "TimSaveVide", "WeWorkSaveVideo"};

    public static SaveImageActivity instance;
    public Set<Integer> selectedPositions = new HashSet<>();
    private final List<SaveMediaFragment> fragments = new ArrayList<>();
    private String[] tags;
    private boolean isVideo;
    private ViewPager viewPager;
    private ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this, false, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_image);
        instance = this;
        isVideo = getIntent().getBooleanExtra("isVideo", false);
        if (isVideo) EventLogger.logDownloadVideoManager(this); else EventLogger.logDownloadPhotoManager(this);
        tags = isVideo ? VIDEO_TAGS : IMAGE_TAGS;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(isVideo ? "保存的视频" : "保存的图片");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        for (int i = 0; i < tags.length; i++) fragments.add(createFragment(i));
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // the selection holds positions of one tab only
                if (actionMode != null) actionMode.finish();
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    private SaveMediaFragment createFragment(int index) {
        SaveMediaFragment fragment = new SaveMediaFragment();
        MediaCategory category = MediaCategory.of(tags[index]);
        DragSelectTouchListener touchListener = new DragSelectTouchListener((start, end, isSelected) -> {
            for (int i = start; i <= end; i++) {
                if (isSelected) selectedPositions.add(i); else selectedPositions.remove(i);
            }
            fragment.getAdapter().notifyItemRangeChanged(start, end - start + 1);
            if (actionMode != null) actionMode.setTitle(selectedPositions.size() + " 项已选");
        });
        fragment.setMediaType(isVideo ? VIDEO_TYPES[index] : IMAGE_TYPES[index]);
        fragment.setMediaList(category.list);
        fragment.setSelectMode(isVideo);
        fragment.setTouchListener(touchListener);
        fragment.setReadyListener(() -> fragment.setEmptyImageVisible(category.list.isEmpty()));
        fragment.setSelectListener(new SelectImageAdapter.SelectListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (position == -1) return;
                if (actionMode != null) {
                    toggleSelection(position);
                } else if (isVideo) {
                    FileOpener.openFile(category.list.get(position).getName(), SaveImageActivity.this);
                } else {
                    Intent intent = new Intent(SaveImageActivity.this, PhotoViewActivity.class);
                    intent.putExtra("tag", tags[index]);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, index);
                }
            }

            @Override
            public boolean onItemLongClick(View v, int position) {
                if (position == -1) return true;
                if (actionMode == null) actionMode = startSupportActionMode(SaveImageActivity.this);
                toggleSelection(position);
                touchListener.startDragSelection(position);
                return true;
            }
        });
        return fragment;
    }

    private SaveMediaFragment current() {
        return fragments.get(viewPager.getCurrentItem());
    }

    private void toggleSelection(int position) {
        if (!selectedPositions.remove(position)) selectedPositions.add(position);
        current().getAdapter().notifyItemChanged(position);
        if (selectedPositions.isEmpty()) {
            actionMode.finish();
        } else {
            actionMode.setTitle(selectedPositions.size() + " 项已选");
        }
    }

    private void deleteSelected() {
        MediaCategory category = MediaCategory.of(tags[viewPager.getCurrentItem()]);
        category.delete(selectedPositions);
        setResult(1);
        actionMode.finish();
        current().setEmptyImageVisible(category.list.isEmpty());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the photo viewer deleted files from the tab's list; their bytes leave the category too
        if (resultCode == 1 && data != null) {
            MediaCategory category = MediaCategory.of(tags[requestCode]);
            category.release(data.getLongExtra("delete", 0));
            fragments.get(requestCode).getAdapter().notifyDataSetChanged();
            fragments.get(requestCode).setEmptyImageVisible(category.list.isEmpty());
            setResult(1);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_media_select, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            MediaCategory.confirmDelete(this, selectedPositions.size(), this::deleteSelected);
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        selectedPositions.clear();
        for (SaveMediaFragment fragment : fragments) {
            if (fragment.getAdapter() != null) fragment.getAdapter().notifyDataSetChanged();
        }
    }
}
