/*
 * Shows the saved images or videos of four apps as ViewPager tabs, each a SaveMediaFragment over
 * one MediaCategory list. The tab index is the shared key: tags[index] picks the category,
 * fragments.get(index) the adapter, and open passes index as the request code. Through the
 * overridden category, adapter, shown, count and deleted, the base class's selection, deletion and
 * viewer-result handling reach the right tab. Drag selection writes straight into
 * selectedPositions.
 */
package com.soldator.wechatclear;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.soldator.wechatclear.View.DragSelectTouchListener;
import com.soldator.wechatclear.fragment.SaveMediaFragment;
import com.soldator.wechatclear.permission.EventLogger;
import com.soldator.wechatclear.scan.SelectImageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The images (or, with extra "isVideo", the videos) that the chat apps saved, one tab per app. A long press starts
 * selecting and dragging extends the selection; the selection can be deleted. An image opens in PhotoViewActivity,
 * a video in another app.
 */
public class SaveImageActivity extends MediaSelectActivity implements SaveMediaFragment.SaveMediaHost {
    private static final String[] TITLES = {"微信", "QQ", "Tim", "企业微信"};
    /**
     * Each array is read by tab index, so all five must stay in the order of TITLES.
     */
    private static final String[] IMAGE_TAGS = {"WeSaveImage", "QQSaveImage", "timDownloadImage", "weWorkDownloadImage"};
    /**
     * Passed to the fragment's setMediaType, not to MediaCategory; at index 3 it differs from the
     * tag ("WeWorkSaveImage" against "weWorkDownloadImage").
     */
    private static final String[] IMAGE_TYPES = {"WeSaveImage", "QQSaveImage", "timDownloadImage", "WeWorkSaveImage"};
    private static final String[] VIDEO_TAGS = {"WeSaveVideo", "QQSaveVideo", "timDownloadVideo", "weWorkDownloadVideo"};
    private static final String[] VIDEO_TYPES = {"WeSaveVideo", "QQSaveVideo", "TimSaveVide", "WeWorkSaveVideo"};

    public static SaveImageActivity instance;
    private final List<SaveMediaFragment> fragments = new ArrayList<>();
    private String[] tags;
    private boolean isVideo;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_image);
        instance = this;
        isVideo = getIntent().getBooleanExtra("isVideo", false);
        if (isVideo) EventLogger.logDownloadVideoManager(this); else EventLogger.logDownloadPhotoManager(this);
        tags = isVideo ? VIDEO_TAGS : IMAGE_TAGS;
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(isVideo ? "保存的视频" : "保存的图片");
        showToolbar();

        // All fragments exist before the pager adapter is set, since getItem only returns them
        // from this list.
        for (int i = 0; i < tags.length; i++) fragments.add(createFragment(i));
        viewPager = findViewById(R.id.viewPager);
        // Only the tab on screen is resumed; the others are created but kept below the resumed
        // state.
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
        // This fragment gets a MediaCategory of its own; its list becomes the fragment's media
        // list and decides whether the empty image shows.
        MediaCategory category = MediaCategory.of(tags[index]);
        DragSelectTouchListener touchListener = new DragSelectTouchListener(new DragSelectTouchListener.OnDragSelectListener() {
            @Override
            public void onSelectChange(int start, int end, boolean isSelected) {
                // The range is inclusive: start 2 and end 5 change positions 2 to 5 and redraw 4
                // items.
                for (int i = start; i <= end; i++) {
                    if (isSelected) selectedPositions.add(i); else selectedPositions.remove(i);
                }
                fragment.getAdapter().notifyItemRangeChanged(start, end - start + 1);
                // The title is updated only while the action mode runs, but the drag writes
                // positions either way.
                if (actionMode != null) showCount();
            }
        });
        fragment.setMediaType(isVideo ? VIDEO_TYPES[index] : IMAGE_TYPES[index]);
        fragment.setMediaList(category.list);
        fragment.setSelectMode(isVideo);
        fragment.setTouchListener(touchListener);
        fragment.setReadyListener(new SaveMediaFragment.OnReadyListener() {
            @Override
            public void onReady() {
                // Once the fragment is ready, the empty image shows if the list has no items.
                fragment.setEmptyImageVisible(category.list.isEmpty());
            }
        });
        fragment.setSelectListener(new SelectImageAdapter.SelectListener() {
            @Override
            public void onItemClick(View v, int position) {
                open(position, tags[index], index, isVideo);
            }

            @Override
            public boolean onItemLongClick(View v, int position) {
                // A NO_POSITION long press is consumed without starting a selection.
                if (position == RecyclerView.NO_POSITION) return true;
                startSelection(position);
                // After startSelection has selected the pressed item, the drag listener continues
                // from that same position.
                touchListener.startDragSelection(position);
                return true;
            }
        });
        return fragment;
    }

    @Override
    MediaCategory category(int index) {
        // Builds a new instance on each call, from the same tag as the fragment's category.
        return MediaCategory.of(tags[index]);
    }

    @Override
    RecyclerView.Adapter<?> adapter(int index) {
        // May be null for a fragment whose view is not made yet; onDestroyActionMode checks for
        // that.
        return fragments.get(index).getAdapter();
    }

    @Override
    int shown() {
        // The selection always belongs to the current tab, since changing page ends the action
        // mode.
        return viewPager.getCurrentItem();
    }

    @Override
    int count() {
        return fragments.size();
    }

    @Override
    void deleted(int index) {
        // After a deletion, the tab's empty image follows the state of its list.
        fragments.get(index).setEmptyImageVisible(category(index).list.isEmpty());
    }
}
