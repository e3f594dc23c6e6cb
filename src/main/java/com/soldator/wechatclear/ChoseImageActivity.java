/*
 * Builds the grid for one category. The tag extra picks a MediaCategory, whose list backs a
 * three-column ChoseImageAdapter, and taps and long presses go to the shared open and
 * startSelection of MediaSelectActivity. That base class also handles deletion and the photo
 * viewer's result.
 */
package com.soldator.wechatclear;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldator.wechatclear.Class.FixGridLayoutManager;
import com.soldator.wechatclear.Class.SpaceItemDecoration;
import com.soldator.wechatclear.scan.ChoseImageAdapter;

/**
 * One scanned chat-cache category of images or videos (extra "tag") as a thumbnail grid. A long press starts
 * selecting, the selection can be deleted; an image opens in PhotoViewActivity, a video in another app. Result 1
 * tells the main screen that files were deleted.
 */
public class ChoseImageActivity extends MediaSelectActivity {
    public static ChoseImageActivity instance;
    private String tag;
    private boolean isVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_image);
        instance = this;
        // A missing tag extra fails inside MediaCategory.of, and an unknown one throws
        // IllegalArgumentException there.
        tag = getIntent().getStringExtra("tag");
        category = MediaCategory.of(tag);
        // Videos are recognised by the tag's suffix alone: "WeVideo" gives true, "WeImage" gives
        // false.
        isVideo = tag.endsWith("Video");
        showToolbar();

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new ChoseImageAdapter(this, category.list, new ChoseImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Request code 1 works for the viewer's result because this class keeps the base
                // category(index) and adapter(index), which ignore the index.
                open(position, tag, 1, isVideo);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                startSelection(position);
                return true;
            }
        }, isVideo);
        recyclerView.setLayoutManager(new FixGridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        recyclerView.setAdapter(adapter);
    }
}
