/*
 * Robolectric tests for the file manager screen. Each test writes files under WeChat's or QQ's
 * download folders, opens that list from the screen's buttons and waits for the rows to load in
 * the background. Rows are then clicked or long-pressed; long presses start an action mode whose
 * menu items are triggered directly. The tests check sort order, deletion, renaming, sharing, the
 * details dialog, navigation through folders with its saved scroll position, and the icons of
 * recycled rows. The @After method resets the ad flag, the screen helpers and the FileProvider
 * state.
 */
package com.soldator.wechatclear;

import static com.soldator.wechatclear.Screen.column;
import static com.soldator.wechatclear.Screen.file;
import static com.soldator.wechatclear.Screen.find;
import static com.soldator.wechatclear.Screen.row;
import static com.soldator.wechatclear.Screen.texts;
import static com.soldator.wechatclear.Screen.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratevio.ad.AdManagerHolder;
import com.dratevio.user_module.ToggleFlags;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    @Test
    public void downloadsListSortDeleteAndRename() throws Exception {
        // Dates are in seconds: a.txt is newest at +300, c.zip next at +200, b.doc oldest at +100,
        // and sizes are 10, 30 and 20 bytes.
        File download = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download");
        file(download, "a.txt", new byte[10], 1_600_000_300L);
        file(download, "b.doc", new byte[30], 1_600_000_100L);
        File c = file(download, "c.zip", new byte[20], 1_600_000_200L);
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        activity.findViewById(R.id.we_down).performClick();
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
        assertEquals("微信下载的文件", activity.getSupportActionBar().getTitle());
        // nothing saved yet: newest first
        assertEquals(Arrays.asList("a.txt", "c.zip", "b.doc"), column(list, R.id.nameText));
        // The sizes are under 1024 bytes, so they are shown in B.
        assertEquals(Arrays.asList("10.00B", "20.00B", "30.00B"), column(list, R.id.sizeText));

        // The sort dialog uses radio buttons; size and descending together give b.doc (30), c.zip
        // (20), a.txt (10).
        shadowOf(activity).clickMenuItem(R.id.sort);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) sort.findViewById(R.id.size_comparator)).performClick();
        ((RadioButton) sort.findViewById(R.id.descending)).performClick();
        sort.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> column(list, R.id.nameText).get(0).equals("b.doc"));
        assertEquals(Arrays.asList("b.doc", "c.zip", "a.txt"), column(list, R.id.nameText));
        // The choice is saved in the setting preferences, so date sorting is switched off there.
        assertFalse(activity.getSharedPreferences("setting", 0).getBoolean("date_comparator", true));

        // Row 1 is c.zip in the size order; after the delete is confirmed, two rows remain and the
        // file is gone.
        row(list, 1).findViewById(R.id.ripple).performLongClick();
        ActionMode mode = ReflectionHelpers.getField(activity, "actionMode");
        activity.onActionItemClicked(mode, new RoboMenuItem(R.id.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("b.doc", "a.txt"), column(list, R.id.nameText));
        assertFalse(c.exists());

        row(list, 0).findViewById(R.id.ripple).performLongClick();
        mode = ReflectionHelpers.getField(activity, "actionMode");
        activity.onActionItemClicked(mode, new RoboMenuItem(R.id.rename));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputEditText) rename.findViewById(R.id.editText)).setText("");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(rename.isShowing());
        assertEquals("内容不能为空", ((TextInputLayout) rename.findViewById(R.id.textInputLayout)).getError().toString());
        assertTrue(new File(download, "b.doc").exists());
    }

    @Test
    public void foldersOpenAndBackReturnsToTheSamePlace() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "tencent/QQfile_recv");
        // Forty folders d00 to d39, each with one file; d33's file is then removed, so d33 is the
        // only empty folder.
        for (int i = 0; i < 40; i++) file(root, String.format("d%02d/x.txt", i), new byte[5], 1_600_000_000L + i);
        new File(root, "d33/x.txt").delete();
        // QQ's second folder stands, but cannot be listed (a file where the folder is: root lists every folder)
        file(new File(Environment.getExternalStorageDirectory(), "Android/data/com.tencent.mobileqq/Tencent"), "QQfile_recv", new byte[1], 1);
        // Folder dates are set in milliseconds after the files are written, so d39 is newest and
        // heads the list; d33 is then at position 6.
        for (int i = 0; i < 40; i++) new File(root, String.format("d%02d", i)).setLastModified((1_600_000_000L + i) * 1000);
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        activity.findViewById(R.id.qq_down).performClick();
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Scrolling position 6 to the top makes d33 the first row on screen, and the next row is
        // d32, which still holds its file.
        layout.scrollToPositionWithOffset(6, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("d33", column(list, R.id.nameText).get(0));

        // Opening d32 lists its one file; going back must bring the list to the same first visible
        // position, 6.
        list.getChildAt(1).findViewById(R.id.ripple).performClick();
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("x.txt"), column(list, R.id.nameText));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, layout.findFirstVisibleItemPosition());

        // Opening the empty d33 hides the list and starts the animated empty-state image.
        list.getChildAt(0).findViewById(R.id.ripple).performClick();
        waitUntil(() -> activity.findViewById(R.id.nothingImage).getVisibility() == View.VISIBLE);
        assertTrue(((Animatable) ((ImageView) activity.findViewById(R.id.nothingImage)).getDrawable()).isRunning());
        assertEquals(View.INVISIBLE, list.getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Two back presses leave the folder and then the list, returning to the file menu with its
        // title.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fileLinear).getVisibility());
        assertEquals("文件管理", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void adCardClosesThroughTheDislikeDialog() throws Exception {
        AdManagerHolder.instance.init(RuntimeEnvironment.getApplication());
        // With the flag on the screen loads its express ad; choosing the first dislike reason
        // hides the ad card.
        ToggleFlags.setNeedUpdate(true);
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_express).getVisibility());
        ((ViewGroup) activity.findViewById(R.id.container_express)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView words = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        words.performItemClick(words.getChildAt(0), 0, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.card_express).getVisibility());
    }

    /** The WeChat downloads list with two files and a folder (a.txt, b.doc, d/c.zip, d/e/f.txt), the named row long-pressed. */
    private FileManagerActivity selected(String name) throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download");
        file(download, "a.txt", new byte[10], 1_600_000_300L);
        file(download, "b.doc", new byte[30], 1_600_000_100L);
        file(download, "d/c.zip", new byte[20], 1_600_000_200L);
        file(download, "d/e/f.txt", new byte[5], 1_600_000_200L);
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        activity.findViewById(R.id.we_down).performClick();
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
        press(activity, name, true);
        return activity;
    }

    private static void press(FileManagerActivity activity, String name, boolean longPress) throws InterruptedException {
        Screen.run(activity, 100); // a frame lays out the rows that selection mode rebound
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Finds the row through the index of its name in the name column, so callers address rows
        // by file name rather than by position.
        View ripple = row(list, column(list, R.id.nameText).indexOf(name)).findViewById(R.id.ripple);
        if (longPress) ripple.performLongClick(); else ripple.performClick();
    }

    private static void action(FileManagerActivity activity, int item) {
        ActionMode mode = ReflectionHelpers.getField(activity, "actionMode");
        // Triggers the action-mode menu item directly and idles the main looper so the work it
        // posts has run.
        mode.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareSendsSeveralFilesInOneChooserButNoFolder() throws Exception {
        // FileProvider state is reset because the URIs checked below are built from it.
        Screen.pace();
        Screen.resetFileProvider();
        FileManagerActivity activity = selected("a.txt");
        press(activity, "b.doc", false);
        action(activity, R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("*/*", send.getType()); // text/plain and application/msword
        List<String> uris = new ArrayList<>();
        for (Object uri : send.getParcelableArrayListExtra(Intent.EXTRA_STREAM)) uris.add(uri.toString());
        // The URIs are sorted first because the test does not rely on the order of the selection.
        Collections.sort(uris);
        String root = "content://com.soldator.wechatclear.fileprovider/external/tencent/MicroMsg/Download/";
        assertEquals(Arrays.asList(root + "a.txt", root + "b.doc"), uris);
        // A single chooser is started for both files, not one per file.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the folder d added to the selection, sharing shows the folder message and starts no
        // activity.
        press(activity, "d", false);
        action(activity, R.id.share);
        waitUntil(() -> find(activity.getWindow().getDecorView(), "包含文件夹") != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void detailsOfSeveralFilesAndOfAFolder() throws Exception {
        FileManagerActivity activity = selected("a.txt");
        press(activity, "b.doc", false);
        action(activity, R.id.details);
        // Details for two files give a count and their total size, 10 + 30 = 40 bytes.
        assertTrue(texts(activity).containsAll(Arrays.asList("详细信息", "2个文件", "大小\n40.00B")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Short presses on selected rows unselect them; the long press then selects the folder d
        // by itself.
        press(activity, "a.txt", false);
        press(activity, "b.doc", false);
        press(activity, "d", true);
        action(activity, R.id.details);
        assertTrue(texts(activity).contains("文件夹名称\nd"));
        // The folder size counts nested files, 20 + 5 = 25 bytes, and appears later, so the test
        // waits for it.
        waitUntil(() -> texts(activity).contains("大小\n25.00B"));
    }

    @Test
    public void renamedFileKeepsItsSelectionInItsNewRow() throws Exception {
        // Name sorting, ascending: folders first and then files, so the list reads d, a.txt,
        // b.doc.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putBoolean("date_comparator", false)
                .putBoolean("name_comparator", true).putBoolean("ascending", true).putBoolean("descending", false).commit();
        FileManagerActivity activity = selected("a.txt"); // by name: d, a.txt, b.doc
        action(activity, R.id.rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputEditText) rename.findViewById(R.id.editText)).setText("c.txt");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("d", "b.doc", "c.txt"), column(activity.findViewById(R.id.recyclerView), R.id.nameText));
        // After renaming a.txt to c.txt the row moves from position 1 to 2, and the selection
        // follows it.
        assertEquals(Collections.singleton(2), activity.selectedPositions);
    }

    @Test
    public void aRowReboundToATextFileKeepsItsIconWhenTheThumbnailItStartedEnds() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download");
        // Thirty text files dated from 100 to 129 seconds are newer than p.jpg, so p.jpg is row
        // 30.
        for (int i = 0; i < 30; i++) file(download, i + ".txt", new byte[10], 100 + i);
        file(download, "p.jpg", new byte[10], 1); // the oldest: last in the list, below the screen
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        activity.findViewById(R.id.we_down).performClick();
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        RecyclerView.ViewHolder txtRow = list.getChildViewHolder(row(list, 0));
        RecyclerView.Adapter adapter = list.getAdapter();
        adapter.onBindViewHolder(txtRow, 30); // recycled for p.jpg while scrolling: its thumbnail starts loading
        adapter.onBindViewHolder(txtRow, 0); // and for a text file again before that load ends
        Screen.run(activity, 3000);
        ImageView icon = txtRow.itemView.findViewById(R.id.moreImage);
        // After 3000 ms the thumbnail started for position 30 has finished, yet the row now bound
        // to a text file still shows the text-file icon.
        assertEquals(R.drawable.ic_file_txt, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @After
    public void noAds() {
        // Resets the ad flag that adCardClosesThroughTheDislikeDialog raises, so later tests run
        // without ads.
        ToggleFlags.setNeedUpdate(false);
        Screen.close();
        Screen.resetFileProvider();
    }
}
