package com.soldator.wechatclear;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.soldator.wechatclear.Class.FixGridLayoutManager;
import com.soldator.wechatclear.Class.SpaceItemDecoration;
import com.soldator.wechatclear.permission.FileOpener;
import com.soldator.wechatclear.permission.ThemeUtils;
import com.soldator.wechatclear.scan.ChoseImageAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * One scanned chat-cache category of images or videos (extra "tag") as a thumbnail grid. A long press starts
 * selecting, the selection can be deleted; an image opens in PhotoViewActivity, a video in another app. Result 1
 * tells the main screen that files were deleted.
 */
public class ChoseImageActivity extends AppCompatActivity implements ActionMode.Callback {
    public static ChoseImageActivity instance;
    public Set<Integer> selectedPositions = new HashSet<>();
    private MediaCategory category;
    private String tag;
    private boolean isVideo;
    private ChoseImageAdapter adapter;
    private ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this, false, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_image);
        instance = this;
        tag = getIntent().getStringExtra("tag");
        category = MediaCategory.of(tag);
        isVideo = tag.endsWith("Video");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new ChoseImageAdapter(this, category.list, new ChoseImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == -1) return;
                if (actionMode != null) {
                    toggleSelection(position);
                } else if (isVideo) {
                    FileOpener.openFile(category.list.get(position).getName(), ChoseImageActivity.this);
                } else {
                    Intent intent = new Intent(ChoseImageActivity.this, PhotoViewActivity.class);
                    intent.putExtra("tag", tag);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                if (position == -1) return true;
                if (actionMode == null) actionMode = startSupportActionMode(ChoseImageActivity.this);
                toggleSelection(position);
                return true;
            }
        }, isVideo);
        recyclerView.setLayoutManager(new FixGridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        recyclerView.setAdapter(adapter);
    }

    private void toggleSelection(int position) {
        if (!selectedPositions.remove(position)) selectedPositions.add(position);
        adapter.notifyItemChanged(position);
        if (selectedPositions.isEmpty()) {
            actionMode.finish();
        } else {
            actionMode.setTitle(selectedPositions.size() + " 项已选");
        }
    }

    private void deleteSelected() {
        category.delete(selectedPositions);
        setResult(1);
        actionMode.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the photo viewer deleted files from the same list; their bytes leave the category too
        if (resultCode == 1 && data != null) {
            category.release(data.getLongExtra("delete", 0));
            adapter.notifyDataSetChanged();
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
        adapter.notifyDataSetChanged();
    }
}
