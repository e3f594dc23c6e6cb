/*
 * Robolectric tests for the screens that list a chat account's pictures and voice messages, and
 * for the photo viewer. Before each test, three images of different sizes and dates and one voice
 * file are written and scanned into SaveData, and the images are sorted newest first. The list
 * activities and the viewer are then started with a tag extra that picks the SaveData list. The
 * tests check the shown sizes and dates, the intents that are started, what is deleted on disk and
 * in the totals, and the result each screen hands back.
 */
package com.soldator.wechatclear;

import static com.soldator.wechatclear.Screen.column;
import static com.soldator.wechatclear.Screen.file;
import static com.soldator.wechatclear.Screen.row;
import static com.soldator.wechatclear.Screen.texts;
import static com.soldator.wechatclear.Screen.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.soldator.wechatclear.Class.SaveData;
import com.soldator.wechatclear.View.PhotoViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
    /**
     * One day in seconds; file dates in this class are written in seconds.
     */
    private static final long DAY = 86_400L;
    private File account;

    @Before
    public void scan() throws Exception {
        // The FileProvider state is reset before and after each test, because the share test reads
        // the content URI it creates.
        Screen.resetFileProvider();
        SaveData.CleanAllData();
        account = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/0123456789abcdef0123456789abcdef");
        // Images get falling dates and rising sizes: th_1 is newest with 1000 bytes, th_2 is one
        // day older with 3000, th_3 is two days older with 5000.
        file(account, "image2/aa/th_1", new byte[1000], 1_600_000_000L + 2 * DAY);
        file(account, "image2/bb/th_2", new byte[3000], 1_600_000_000L + DAY);
        file(account, "image2/cc/th_3", new byte[5000], 1_600_000_000L);
        file(account, "voice2/aa/msg_1.amr", new byte[700], 1_600_000_000L);
        // Scanning with the keys weImage and weVoice fills the SaveData lists that the screens
        // read through their tags.
        ScanEngine.scanner(account.getPath() + "/image2", "weImage");
        ScanEngine.scanner(account.getPath() + "/voice2", "weVoice");
        // as the main screen does after a scan: newest first
        java.util.Collections.sort(SaveData.getWeImage(), new com.soldator.wechatclear.Class.CacheTimeDescComparator());
    }

    @After
    public void clear() {
        SaveData.CleanAllData();
        Screen.resetFileProvider();
    }

    /**
     * Turns seconds into the yyyy-MM-dd text the rows show, formatted in the default time zone
     * just as on screen.
     */
    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    /**
     * Every screen here reads its data list from the tag extra, so each start goes through this
     * intent.
     */
    private Intent tagged(Class<?> screen, String tag) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("tag", tag);
    }

    @Test
    public void chatImagesShowSizeAndDateOpenTheViewerAndDelete() throws Exception {
        ChoseImageActivity activity = Robolectric.buildActivity(ChoseImageActivity.class, tagged(ChoseImageActivity.class, "WeImage")).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Newest first gives th_1, th_2, th_3, shown as 1000.00B, 3000 / 1024 = 2.93KB and 5000 /
        // 1024 = 4.88KB.
        assertEquals(Arrays.asList("1000.00B", "2.93KB", "4.88KB"), column(grid, R.id.size));
        assertEquals(Arrays.asList(day(1_600_000_000L + 2 * DAY), day(1_600_000_000L + DAY), day(1_600_000_000L)), column(grid, R.id.time));

        // Tapping a picture starts the viewer with the same tag and that picture's position in the
        // list.
        row(grid, 1).findViewById(R.id.imageCard).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("WeImage", viewer.getStringExtra("tag"));
        assertEquals(1, viewer.getIntExtra("position", -1));

        // A long press starts the action mode; the test takes it from the private actionMode field
        // and triggers delete as if from the menu.
        row(grid, 0).findViewById(R.id.imageCard).performLongClick();
        ActionMode mode = ReflectionHelpers.getField(activity, "actionMode");
        activity.onActionItemClicked(mode, new RoboMenuItem(R.id.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete is posted, so the main looper is idled before the file and the list are
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(new File(account, "image2/aa/th_1").exists());
        assertEquals(Arrays.asList("2.93KB", "4.88KB"), column(grid, R.id.size));
        // The image total drops to 3000 + 5000 = 8000, and the overall total to 8000 + 700 voice
        // bytes = 8700.
        assertEquals(8000, SaveData.getWeImageSize());
        // the main screen's headline total loses the deleted bytes too (8000 images + 700 voice)
        assertEquals(8700, SaveData.getTotalSize());
        // Result code 1 tells the calling screen that something was deleted.
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void photoViewerDeleteShowsTheNextAndReportsTheBytes() throws Exception {
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class,
                tagged(PhotoViewActivity.class, "WeImage").putExtra("position", 1)).setup().get();
        PhotoViewPager pager = activity.findViewById(R.id.viewPager);
        // Position 1 is th_2, so the viewer shows 2.93KB and the date one day after the base time.
        assertEquals("2.93KB", ((TextView) activity.findViewById(R.id.size_text)).getText().toString());
        assertEquals(day(1_600_000_000L + DAY), ((TextView) activity.findViewById(R.id.date_text)).getText().toString());

        activity.findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(new File(account, "image2/bb/th_2").exists());
        // After deleting th_2 the pager stays at index 1, which now holds th_3, so the size shown
        // becomes 4.88KB and two pages remain.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("4.88KB", ((TextView) activity.findViewById(R.id.size_text)).getText().toString());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(activity).getResultCode());
        // Going back returns result 1 with the deleted byte count, 3000, in the delete extra.
        assertEquals(3000L, shadowOf(activity).getResultIntent().getLongExtra("delete", 0));
    }

    @Test
    public void photoViewerSharesShowsDetailsAndExports() throws Exception {
        ChoseImageActivity images = Robolectric.buildActivity(ChoseImageActivity.class, tagged(ChoseImageActivity.class, "WeImage")).setup().get();
        row(images.<RecyclerView>findViewById(R.id.recyclerView), 1).findViewById(R.id.imageCard).performClick();
        PhotoViewActivity viewer = Screen.next(images);
        File photo = new File(account, "image2/bb/th_2");

        viewer.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared file is given as a FileProvider URI: authority, then the external root name,
        // then the path below external storage.
        assertEquals("content://com.soldator.wechatclear.fileprovider/external" + ChatFolders.WECHAT_ACCOUNT + "/image2/bb/th_2",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        viewer.findViewById(R.id.infoButton).performClick();
        assertTrue(texts(viewer).containsAll(Arrays.asList("详细信息", "文件名\nth_2", "大小\n2.93KB")));

        viewer.findViewById(R.id.exportButton).performClick();
        // The export is written to a fixed folder and its name gets a .jpg extension, because the
        // cached file has none.
        File exported = new File(Environment.getExternalStorageDirectory(), "WeChatClean/ExportFiles/th_2.jpg");
        // The copy is done off the click, so the test waits for the done message and for the copy
        // to match the source's length.
        waitUntil(() -> texts(viewer).contains("导出完成") && exported.length() == photo.length());

        photo.delete(); // gone from the chat app's cache: the export fails and says so
        viewer.findViewById(R.id.exportButton).performClick();
        waitUntil(() -> texts(viewer).contains("导出失败"));
    }

    @Test
    public void voiceRowThatCannotBeDecodedSaysSo() {
        ChoseVoiceActivity activity = Robolectric.buildActivity(ChoseVoiceActivity.class, tagged(ChoseVoiceActivity.class, "WeVoice")).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The 700 zero bytes cannot be decoded as audio, so tapping the row shows an error toast
        // instead of playing.
        assertEquals(Arrays.asList("700.00B"), column(list, R.id.sizeText));
        row(list, 0).findViewById(R.id.voiceCard).performClick();
        assertEquals("无法播放该语音", ShadowToast.getTextOfLatestToast());
    }
}
