/*
 * Tests SaveImageActivity, which lists saved media in tabs, each tab with its own grid. The first
 * test scans three images into SaveData and sorts them by the descending comparator. It then
 * presses one cell, drags onto the next to select two, and deletes them through the action mode.
 * It checks that only the oldest file and its 100 bytes remain, and also checks one tab's empty
 * picture and another tab's fixed message. The second test starts from the main screen's scan and
 * checks that an image and a video in the same folder each reach their own page as a single row.
 * After each test SaveData is cleared and Screen closed, so scanned lists do not carry into the
 * next test.
 */
package com.soldator.wechatclear;

import static com.soldator.wechatclear.Screen.file;
import static com.soldator.wechatclear.Screen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dratevio.user_module.pay.UserSession;
import com.soldator.wechatclear.Class.SaveData;

import java.io.File;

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
public class SaveImageActivityTest {

    @After
    public void clear() {
        SaveData.CleanAllData();
        Screen.close();
    }

    /**
     * Dispatches one MotionEvent straight into the RecyclerView at the centre of the given cell,
     * measured from the cell's left and top in the list's coordinates.
     */
    private static void touch(RecyclerView list, int action, View over) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                over.getLeft() + over.getWidth() / 2f, over.getTop() + over.getHeight() / 2f, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void savedImagesDragSelectAndDelete() throws Exception {
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures/WeiXin");
        // The last argument rises by 100 per file, so wx_3 has the largest value of the three.
        file(pictures, "wx_1.jpg", new byte[100], 1_600_000_000L);
        file(pictures, "wx_2.jpg", new byte[200], 1_600_000_100L);
        file(pictures, "wx_3.jpg", new byte[300], 1_600_000_200L);
        ScanEngine.scanner(pictures.getPath(), "weDownloadImage");
        // Sorting newest first puts wx_3 in row 0 and wx_2 in row 1, which the delete checks below
        // rely on.
        java.util.Collections.sort(SaveData.getWeDownloadImage(), new com.soldator.wechatclear.Class.CacheTimeDescComparator());
        SaveImageActivity activity = Robolectric.buildActivity(SaveImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SaveImageActivity.class).putExtra("isVideo", false)).setup().get();
        // Idling the main looper lets the pager's fragments attach and the grid lay out its three
        // cells.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals("微信", pager.getAdapter().getPageTitle(0));
        RecyclerView grid = pager.getChildAt(0).findViewById(R.id.recyclerView);
        assertEquals(3, grid.getChildCount());

        // long press the first, drag over the second, lift
        View first = row(grid, 0), second = row(grid, 1);
        touch(grid, MotionEvent.ACTION_DOWN, first);
        // The long click on the image card starts selection, and the DOWN event before it gives
        // the list a gesture to follow the drag from.
        first.findViewById(R.id.imageCard).performLongClick();
        touch(grid, MotionEvent.ACTION_MOVE, second);
        touch(grid, MotionEvent.ACTION_UP, second);
        // Dragging from row 0 to row 1 selects both, so two positions are recorded.
        assertEquals(2, activity.selectedPositions.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(grid, 1).findViewById(R.id.image_select).getVisibility());

        // actionMode is read through reflection so that onActionItemClicked can be called as the
        // toolbar would call it.
        ActionMode mode = ReflectionHelpers.getField(activity, "actionMode");
        activity.onActionItemClicked(mode, new RoboMenuItem(R.id.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(pictures, "wx_3.jpg").exists());
        assertFalse(new File(pictures, "wx_2.jpg").exists());
        assertTrue(new File(pictures, "wx_1.jpg").exists());
        assertEquals(1, grid.getChildCount());
        // The total drops to 100 bytes, the size of wx_1 alone.
        assertEquals(100, SaveData.getWeDownloadImageSize());

        // the Tim tab has nothing: its empty picture shows
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<androidx.fragment.app.Fragment> tabs = ReflectionHelpers.getField(activity, "fragments");
        assertEquals(View.VISIBLE, tabs.get(2).getView().findViewById(R.id.nothingImage).getVisibility());
        // The fourth tab's view is read without selecting it. Selecting tab 2 keeps its neighbour
        // loaded under ViewPager's default offscreen limit of one page.
        assertEquals("企业微信保存的图片在系统相册哦", ((TextView) tabs.get(3).getView().findViewById(R.id.timMsg)).getText().toString());
    }

    /** The rows of the 微信 tab of the saved-media page that the main screen's card opens. */
    private static int weChatRows(ChatClearActivity main, int card) throws Exception {
        main.findViewById(card).performClick();
        SaveImageActivity page = Screen.next(main);
        Screen.run(page, 200);
        ViewPager pager = page.findViewById(R.id.viewPager);
        assertEquals("微信", pager.getAdapter().getPageTitle(0));
        // The adapter's item count is used rather than child views, so rows off screen count too.
        return ((RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void weChatsSavedVideosReachTheVideoPage() throws Exception {
        Screen.pace();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/WeiXin");
        // The two files get different contents but the same last argument, so their name and
        // content are all that tell them apart.
        file(saved, "wx_1.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10, 'J', 'F'}, 1_600_000_000L);
        file(saved, "wx_2.mp4", new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'}, 1_600_000_000L);
        ChatClearActivity main = Robolectric.buildActivity(ChatClearActivity.class).setup().get();
        // The fab starts the scan, and the checks wait until the data layout is visible and then
        // another 1000 ms.
        main.findViewById(R.id.fab).performClick();
        Screen.until(main, () -> main.findViewById(R.id.dataLayout).getVisibility() == View.VISIBLE);
        Screen.run(main, 1000);

        // The image card and the video card must each list exactly one row, so the mp4 is not
        // counted among the images and reaches the video page.
        assertEquals(1, weChatRows(main, R.id.downloadImageCard));
        assertEquals(1, weChatRows(main, R.id.downloadVideoCard));
    }
}
