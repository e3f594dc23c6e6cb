/*
 * Base class that runs selection and deletion for the media screens through an AppCompat
 * ActionMode whose callback is the activity itself. A long press calls startSelection, which
 * starts the action mode and toggles the item; later taps go to toggleSelection. Deleting asks for
 * confirmation in a dialog, then runs deleteSelected. Subclasses set category and adapter in
 * onCreate, and screens with several lists override category, adapter, shown, count and deleted so
 * that an index names one list. The photo viewer's request code carries that same index back into
 * onActivityResult.
 */
package com.soldator.wechatclear;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.soldator.wechatclear.permission.DialogFactory;
import com.soldator.wechatclear.permission.FileOpener;
import com.soldator.wechatclear.permission.ThemeUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * What the media screens (ChoseImage, ChoseVoice, SaveImage) share: theme and toolbar, and the selection: a long
 * press starts it, taps toggle items, its action mode deletes the selected files (result 1). The photo viewer's
 * deletions (result 1 with the bytes) leave the category too. A screen shows count() categories by index
 * (SaveImageActivity one a tab); ChoseImage/ChoseVoice show one.
 */
public abstract class MediaSelectActivity extends AppCompatActivity implements ActionMode.Callback {
    /**
     * Positions in the list currently shown; a position is present while its item is selected, and
     * the set is emptied whenever the action mode ends.
     */
    public Set<Integer> selectedPositions = new HashSet<>();
    /**
     * Non-null exactly while selecting: set by startSelection and cleared in onDestroyActionMode.
     */
    ActionMode actionMode;
    /** The one category of ChoseImage/ChoseVoice and its list (SaveImageActivity has one a tab). */
    MediaCategory category;
    RecyclerView.Adapter<?> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so subclass layouts inflate under it.
        ThemeUtils.applyTheme(this, false, true);
        super.onCreate(savedInstanceState);
    }

    /** The toolbar as the action bar; its arrow goes back. */
    void showToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The base ignores index and returns the single category, so any request code resolves to it.
     */
    MediaCategory category(int index) {
        return category;
    }

    /** The list at index, null while its tab is not made. */
    RecyclerView.Adapter<?> adapter(int index) {
        return adapter;
    }

    /** The index of the category shown, the one the selection is in. */
    int shown() {
        return 0;
    }

    int count() {
        return 1;
    }

    /** After files at index were deleted. */
    void deleted(int index) {
    }

    /**
     * A tap on an image or video of the category at index (tag): while selecting it toggles the item, else a video
     * opens in another app, an image in PhotoViewActivity (its deletions come back under request code index).
     */
    void open(int position, String tag, int index, boolean video) {
        // NO_POSITION means the tapped row no longer has an adapter position; it is ignored rather
        // than passed to list.get.
        if (position == RecyclerView.NO_POSITION) return;
        if (actionMode != null) {
            toggleSelection(position);
        } else if (video) {
            FileOpener.openFile(category(index).list.get(position).getName(), this);
        } else {
            Intent intent = new Intent(this, PhotoViewActivity.class);
            intent.putExtra("tag", tag);
            intent.putExtra("position", position);
            startActivityForResult(intent, index);
        }
    }

    /** A long press on position (RecyclerView.NO_POSITION: none). */
    void startSelection(int position) {
        if (position == RecyclerView.NO_POSITION) return;
        // A second long press during a selection keeps the running action mode and only toggles
        // the item.
        if (actionMode == null) actionMode = startSupportActionMode(this);
        toggleSelection(position);
    }

    void toggleSelection(int position) {
        // Set.remove reports whether the position was there, so selected items are unselected and
        // the others are added.
        if (!selectedPositions.remove(position)) selectedPositions.add(position);
        adapter(shown()).notifyItemChanged(position);
        // Unselecting the last item ends the action mode, whose onDestroyActionMode then clears
        // and redraws everything. Callers must have an active action mode.
        if (selectedPositions.isEmpty()) {
            actionMode.finish();
        } else {
            showCount();
        }
    }

    void showCount() {
        // For example, three selected items give the title "3 项已选".
        actionMode.setTitle(selectedPositions.size() + " 项已选");
    }

    private void deleteSelected() {
        int index = shown();
        // Deletion must read selectedPositions before actionMode.finish, because
        // onDestroyActionMode clears the set. finish also redraws the lists after the removals.
        category(index).delete(selectedPositions);
        // Result 1 tells the calling screen that files are gone.
        setResult(1);
        actionMode.finish();
        deleted(index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the photo viewer deleted files from the same list; their bytes leave the category too
        if (resultCode == 1 && data != null) {
            // requestCode is the index that open gave to startActivityForResult; a missing
            // "delete" extra releases 0 bytes.
            category(requestCode).release(data.getLongExtra("delete", 0));
            // The whole list is redrawn because the viewer removed items at positions not known
            // here.
            adapter(requestCode).notifyDataSetChanged();
            deleted(requestCode);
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
        // The menu never changes after creation, so there is nothing to update.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            AlertDialog dialog = DialogFactory.createDefaultDialog(this)
                    .setTitle("删除操作不可还原")
                    .setMessage("确定要删除这" + selectedPositions.size() + "项吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            deleteSelected();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create();
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        selectedPositions.clear();
        // Tabs that are not built yet have a null adapter and are skipped.
        for (int i = 0; i < count(); i++) {
            if (adapter(i) != null) adapter(i).notifyDataSetChanged();
        }
    }
}
