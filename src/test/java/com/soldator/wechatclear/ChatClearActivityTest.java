/*
 * Robolectric tests that drive the main cleaning screen from start to finish. Before each test a
 * fixed set of chat files is written to external storage and storage permission is granted. Each
 * test then builds the activity, taps its views and checks the sizes it shows, the files left on
 * disk, the dialogs it opens, and the preferences and database rows it writes. The private helpers
 * wrap the repeated steps: scanned() builds the activity and waits for a finished scan, drawer()
 * opens the bottom drawer, and positive() confirms an AlertDialog. Static state in SaveData and
 * ToggleFlags is reset after every test, so one test's scan results or flags cannot leak into the
 * next.
 */
package com.soldator.wechatclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dratevio.ad.AdManagerHolder;
import com.dratevio.user_module.ToggleFlags;
import com.dratevio.user_module.UserManager;
import com.dratevio.user_module.model.User;
import com.dratevio.user_module.pay.UserSession;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.soldator.wechatclear.Class.SaveData;
import com.soldator.wechatclear.permission.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatClearActivityTest {

    /**
     * Runs before every test: it writes the 2000, 1000, 500 and 3000 byte chat files that all the
     * size assertions below are computed from.
     */
    @Before
    public void storageAllowed() throws Exception {
        Screen.pace();
        ChatFolders.make();
        Application app = RuntimeEnvironment.getApplication();
        // The scan reads external storage, so the permission is granted on the shadow application
        // before any activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void closeDatabase() {
        // The ad tests switch this flag on, so it is switched off again here for the next test.
        ToggleFlags.setNeedUpdate(false);
        // Empties the scan results that SaveData keeps between activity instances; without this,
        // totals from one test would add to the next.
        SaveData.CleanAllData();
        Screen.close();
    }

    /**
     * Builds the activity and runs a full scan, returning only once the result layout is visible.
     */
    private static ChatClearActivity scanned() throws Exception {
        ChatClearActivity main = Robolectric.buildActivity(ChatClearActivity.class).setup().get();
        // The floating button starts the scan; once a scan has finished, its label becomes the
        // rescan text that scanListsEachApp... checks.
        main.findViewById(R.id.fab).performClick();
        // Blocks until the scan has switched the data layout to VISIBLE, which is the sign that
        // sizes and rows have been filled in.
        Screen.until(main, () -> main.findViewById(R.id.dataLayout).getVisibility() == View.VISIBLE);
        // Gives the screen another second through Screen.run after the layout shows, so the later
        // texts are read from a settled screen rather than mid-update.
        Screen.run(main, 1000);
        return main;
    }

    /** Opens the drawer with the bottom bar's menu button. */
    private static NavigationView drawer(ChatClearActivity main) throws InterruptedException {
        ((ViewGroup) main.findViewById(R.id.appbar)).getChildAt(0).performClick();
        Screen.run(main, 500);
        // Opening the drawer must fully expand the bottom sheet; anything else means the menu
        // button did not reach it.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(main.findViewById(R.id.bottom_drawer)).getState());
        return main.findViewById(R.id.navigation_view);
    }

    /** The switch of a drawer row. */
    private static CompoundButton drawerSwitch(NavigationView drawer, String title) {
        // A NavigationView row holds its switch in the action area next to the title, so the
        // helper goes from the title view up to its parent row and then down to that area.
        return Screen.switchOf(((View) Screen.find(drawer, title).getParent()).findViewById(R.id.design_menu_item_action_area));
    }

    /** Counts the Vip posts of the user syncs (the start's, a refresh's), each posted after its own database work. */
    private static int background(ChatClearActivity main) {
        // Reads the colour of the coordinator layout's background, which must be a ColorDrawable
        // or the cast fails; the theme test compares it with 0xFFF5F5F5 before and 0xFF121212
        // after dark mode is turned on.
        return ((ColorDrawable) main.findViewById(R.id.coordinator_layout).getBackground()).getColor();
    }

    private static String text(ChatClearActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Presses the dialog's positive button and then runs the activity for 100 ms so the work that
     * the click posts can finish before the caller asserts.
     */
    private static void positive(ChatClearActivity main, Dialog dialog) throws InterruptedException {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.run(main, 100);
    }

    @Test
    public void scanListsEachAppAndCategoryWithTheSizeTheFoldersHold() throws Exception {
        ChatClearActivity main = scanned();
        List<String> texts = Screen.texts(main);
        // The on-screen texts between the first app name and the cache section's title are the
        // result rows, in the order app name, category, size.
        String rows = String.join("|", texts.subList(texts.indexOf("微信"), texts.indexOf("缓存清理")));
        // Sizes are shown in bytes below 1024 and in KB above: the 2000-byte picture is 2000 /
        // 1024 = 1.95KB, while the 1000- and 500-byte voice files stay in B.
        assertEquals("微信|聊天中的图片|1.95KB|聊天语音|1000.00B|QQ|聊天语音|500.00B", rows);
        // The headline total counts the cache too: 2000 + 1000 + 500 + 3000 = 6500 bytes, and 6500
        // / 1024 = 6.35KB.
        assertEquals("6.35KB", text(main, R.id.sizeText2));
        // The cache card shows only the 3000-byte log file: 3000 / 1024 = 2.93KB.
        assertEquals("可以释放2.93KB", text(main, R.id.sizeCacheText));
        assertEquals("重新扫描", text(main, R.id.fab));
    }

    @Test
    public void weWorkOnlyDataShowsItsRowsAndTheTotalLeavesSavedPhotosOut() throws Exception {
        // Removes all four default files so that only the two files written next are on disk.
        for (File file : new File[]{ChatFolders.image(), ChatFolders.voice(), ChatFolders.qqVoice(), ChatFolders.cache()}) {
            file.delete();
        }
        ChatFolders.write("/tencent/WeixinWork/voicemsg/msg.amr", 700);
        ChatFolders.write("/tencent/Tim/photo/saved.jpg", 900);
        ChatClearActivity main = scanned();
        List<String> texts = Screen.texts(main);
        // The first three texts are the headline; it reads 700.00B, so the 900-byte saved photo
        // under Tim is left out of the total.
        assertEquals("可以清理|700.00B|快速清理", String.join("|", texts.subList(0, 3)));
        // The WeChat Work section lists its voice category with the 700 bytes written above.
        assertEquals("企业微信|聊天语音|700.00B", String.join("|", texts.subList(texts.indexOf("企业微信"), texts.indexOf("企业微信") + 3)));
    }

    @Test
    public void quickCleanWithNoRetentionDeletesTheSelectedCategoryOnly() throws Exception {
        ChatClearActivity main = scanned();
        main.findViewById(R.id.quickClearSetIcon).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.pick)).setValue(1);
        positive(main, picker);
        assertEquals("不会保留任何缓存", text(main, R.id.quickCleanSet));

        View row = Screen.find(main.findViewById(R.id.recyclerView), "聊天中的图片");
        ((View) row.getParent().getParent()).performLongClick();
        assertEquals("清理选中项", text(main, R.id.startQuickClear));
        main.findViewById(R.id.startQuickClear).performClick();
        // The button only opens a confirmation dialog; nothing is deleted until its positive
        // button is pressed.
        positive(main, ShadowDialog.getLatestDialog());
        Screen.until(main, () -> Screen.texts(main).contains("清理完成"));
        Screen.run(main, 1000);

        // Only the selected picture category is deleted; the voice file of the same account must
        // survive.
        assertFalse(ChatFolders.image().exists());
        assertTrue(ChatFolders.voice().exists());
        // After the clean, the shared selection set is emptied and the cleaned row is gone, so the
        // button returns to its label for a clean with nothing selected.
        assertTrue(ChatClearActivity.Companion.getSelectedIds().isEmpty());
        assertEquals(null, Screen.find(main.findViewById(R.id.recyclerView), "聊天中的图片"));
        assertEquals("开始快速清理", text(main, R.id.startQuickClear));
    }

    @Test
    public void fullCacheCleanEmptiesTheCacheLowersTheTotalsAndEndsWithTheVideoAdTappedAway() throws Exception {
        // The ad SDK is set up and the update flag is raised so the screen takes the non-VIP path
        // that shows the video ad checked below.
        AdManagerHolder.instance.init(RuntimeEnvironment.getApplication());
        ToggleFlags.setNeedUpdate(true);
        ChatClearActivity main = scanned();
        main.findViewById(R.id.startCacheClear).performClick();
        Dialog clean = ShadowDialog.getLatestDialog();
        Screen.until(main, () -> Screen.texts(main).contains("清理完成"));

        // The cleaned cache is gone on disk and in SaveData, and the total drops from 6500 to 3500
        // bytes, shown as 3500 / 1024 = 3.42KB.
        assertFalse(ChatFolders.cache().exists());
        assertEquals(0, SaveData.getCacheSize());
        assertEquals(3500, SaveData.getTotalSize());
        assertEquals("3.42KB", text(main, R.id.sizeText2));
        // A cache size of zero is shown in MB, not in B, and the clean card is hidden once there
        // is nothing left to clean.
        assertEquals("可以释放0.00MB", text(main, R.id.sizeCacheText));
        assertEquals(View.GONE, main.findViewById(R.id.cleanCard).getVisibility());

        // closing the clean dialog shows a non-VIP user the full-screen video ad; the app notes when
        Screen.until(main, () -> clean.findViewById(R.id.closeAd).getVisibility() == View.VISIBLE);
        clean.findViewById(R.id.closeAd).performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertFalse(clean.isShowing());
        assertTrue(ad != clean && ad.isShowing());
        // The preference stores the time of the last video ad in milliseconds; it has to lie
        // within the last 60 000 ms, that is, it was written during this test.
        assertTrue(System.currentTimeMillis() - main.getSharedPreferences("lastShowAd", 0).getLong("lastShowVideoTime", 0) < 60_000);
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        Screen.run(main, 100);
        assertFalse(ad.isShowing());
        assertEquals("可以释放0.00MB", text(main, R.id.sizeCacheText));
        assertEquals(View.GONE, main.findViewById(R.id.cleanCard).getVisibility());
    }

    @Test
    public void lockScreenStaysOnAWrongPinAndOpensOnTheRightOne() throws Exception {
        // The lock dialog appears only when hasPass is true; the stored password is the MD5 of the
        // PIN, which is why the test hashes 2580 before saving it.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putBoolean("hasPass", true).putString("passWord", Md5Util.md5("2580")).commit();
        ChatClearActivity main = Robolectric.buildActivity(ChatClearActivity.class).setup().get();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        // A wrong four-digit PIN leaves the lock dialog showing after half a second.
        Screen.type(lock.findViewById(R.id.pinInput), "1111");
        Screen.run(main, 500);
        assertTrue(lock.isShowing());
        Screen.type(lock.findViewById(R.id.pinInput), "2580");
        Screen.run(main, 500);
        assertFalse(lock.isShowing());
    }

    @Test
    public void lockScreenFingerprintKeepsTheLockOnAWrongFingerOpensOnTheRightOneAndGivesWayToThePin() throws Exception {
        // The shadow sensor reports hardware and one enrolled fingerprint; with fingerprintEnable
        // on, the dialog opens in fingerprint mode with the PIN field hidden.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putBoolean("hasPass", true)
                .putString("passWord", Md5Util.md5("2580")).putBoolean("fingerprintEnable", true).commit();
        ChatClearActivity main = Robolectric.buildActivity(ChatClearActivity.class).setup().get();
        Dialog lock = ShadowDialog.getLatestDialog();
        View finger = lock.findViewById(R.id.fingerprint);
        assertEquals(View.VISIBLE, finger.getVisibility());
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.pinInput).getVisibility());
        // A failed match puts the icon into the error drawable state, and after 1500 ms it is back
        // in the on state while the lock stays up.
        sensor.authenticationFails();
        assertTrue(StateSet.stateSetMatches(new int[]{R.attr.state_error}, finger.getDrawableState()));
        Screen.run(main, 1500);
        assertTrue(StateSet.stateSetMatches(new int[]{R.attr.state_on}, finger.getDrawableState()));
        assertTrue(lock.isShowing());
        // A successful match closes the dialog once the 1500 ms have run.
        sensor.authenticationSucceeds();
        Screen.run(main, 1500);
        assertFalse(lock.isShowing());

        // A second start shows the lock again, and the text link switches it to PIN entry, which
        // hides both the fingerprint icon and the switch text.
        main = Robolectric.buildActivity(ChatClearActivity.class).setup().get();
        lock = ShadowDialog.getLatestDialog();
        Screen.find(lock.getWindow().getDecorView(), "使用密码解锁").performClick();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.pinInput).getVisibility());
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.fingerprint).getVisibility());
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.switchText).getVisibility());
    }

    @Test
    public void drawerDarkModeAndFollowSystemChangeTheThemeNowAndOnTheNextStart() throws Exception {
        ChatClearActivity main = Robolectric.buildActivity(ChatClearActivity.class).setup().get();
        // The default light theme starts with the 0xFFF5F5F5 background.
        assertEquals(0xFFF5F5F5, background(main));
        drawerSwitch(drawer(main), "深色模式").performClick();
        Screen.run(main, 1000);
        assertEquals(0xFF121212, background(main));
        assertEquals(0xFF1E1E1E, main.getWindow().getStatusBarColor());
        // With dark mode on, the status bar is 0xFF1E1E1E and its light-status-bar flag is
        // cleared, so the status icons are drawn light.
        assertEquals(0, main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // A fresh activity reads the saved choice and starts dark straight away.
        main = Robolectric.buildActivity(ChatClearActivity.class).setup().get();
        assertEquals(0xFF121212, background(main));

        NavigationView drawer = drawer(main);
        assertTrue(drawerSwitch(drawer, "深色模式").isChecked());
        // Turning on follow-system switches the screen back to light here, then unchecks and
        // disables the dark-mode switch; both states also hold after the next start.
        drawerSwitch(drawer, "跟随系统").performClick();
        Screen.run(main, 1000);
        assertEquals(0xFFF5F5F5, background(main));
        assertFalse(drawerSwitch(drawer, "深色模式").isChecked());
        assertFalse(drawerSwitch(drawer, "深色模式").isEnabled());
        main = Robolectric.buildActivity(ChatClearActivity.class).setup().get();
        assertEquals(0xFFF5F5F5, background(main));
        drawer = drawer(main);
        assertTrue(drawerSwitch(drawer, "跟随系统").isChecked());
        assertFalse(drawerSwitch(drawer, "深色模式").isEnabled());
    }

    @Test
    public void drawerHeaderRefreshKeepsTheShownUserAndARenameIsStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A logged-in user row is put into the user database before the activity starts, so the
        // drawer header shows a logged-in user named amy.
        UserSession.INSTANCE.initDatabase(context);
        UserSession.INSTANCE.getDatabase().userDao().insert(new User("token-1", context.getString(R.string.publicKey), 0, 0L, null, null, "amy"));
        ChatClearActivity main = Robolectric.buildActivity(ChatClearActivity.class).setup().get();
        // posts[0] counts the user syncs the activity posts: one from the start, and one more
        // after each header refresh.
        int[] posts = Screen.vipPosts(main);
        Screen.waitUntil(() -> posts[0] == 1);
        View header = drawer(main).getHeaderView(0);
        EditText name = header.findViewById(R.id.userName);
        header.findViewById(R.id.userRefash).performClick();
        // Waiting for the second post means the refresh has finished; the shown name and the
        // current user must still be amy.
        Screen.waitUntil(() -> posts[0] == 2);
        assertEquals(View.VISIBLE, header.findViewById(R.id.logged).getVisibility());
        assertEquals("amy", name.getText().toString());
        assertEquals("amy", UserManager.INSTANCE.getCurrentUser().getUsername());

        header.findViewById(R.id.editBtn).performClick();
        assertTrue(name.isEnabled());
        name.setText("bob");
        // Finishing the edit makes the field read-only again and keeps the typed name on screen.
        header.findViewById(R.id.editDoneBtn).performClick();
        assertFalse(name.isEnabled());
        assertEquals("bob", name.getText().toString());
        String db = main.getDatabasePath("user.db").getPath();
        // The database write happens later than the click, so the test polls the user table
        // through a read-only connection until it reads bob.
        Screen.waitUntil(() -> {
            try (SQLiteDatabase it = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY)) {
                return "bob".equals(DatabaseUtils.stringForQuery(it, "SELECT username FROM user", null));
            }
        });
    }

    @Test
    public void feedbackSendHandsTheTypedTextToASendChooser() throws Exception {
        ChatClearActivity main = Robolectric.buildActivity(ChatClearActivity.class).setup().get();
        ((View) Screen.find(drawer(main), "反馈").getParent()).performClick();
        FeedBackActivity page = Screen.next(main);
        ((EditText) page.findViewById(R.id.feedbackText)).setText("扫描太慢");
        Screen.find(page.getWindow().getDecorView(), "发送").performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is wrapped inside the chooser as EXTRA_INTENT, and it carries the typed
        // text as EXTRA_TEXT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("扫描太慢", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void adCardClosesThroughTheDislikeDialog() throws Exception {
        AdManagerHolder.instance.init(RuntimeEnvironment.getApplication());
        ToggleFlags.setNeedUpdate(true);
        ChatClearActivity main = Robolectric.buildActivity(ChatClearActivity.class).setup().get();
        int[] posts = Screen.vipPosts(main);
        ViewGroup ad = main.findViewById(R.id.adGroup);
        // the ad rendered into the card, and the start's user sync, which sets the card's visibility again (non-VIP)
        Screen.waitUntil(() -> ad.getChildCount() == 1 && posts[0] == 1);
        View card = main.findViewById(R.id.adCard);
        assertEquals(View.VISIBLE, card.getVisibility());
        // Clicking the rendered ad opens a dialog whose content is a list of reasons; picking the
        // first reason hides the ad card.
        ad.getChildAt(0).performClick();
        ListView words = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        words.performItemClick(words.getChildAt(0), 0, 0);
        assertEquals(View.GONE, card.getVisibility());
    }
}
