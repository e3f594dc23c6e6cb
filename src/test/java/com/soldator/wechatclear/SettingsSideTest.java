/*
 * Drives SettingActivity and its related screens (about, help, update dialog) through Robolectric
 * and checks the effects on the "setting" SharedPreferences. The PIN flow is checked by typing on
 * the pad dialog and reading its state line. Fingerprint cases use the shadow FingerprintManager.
 * Update and download cases either have no server at all, so the request fails and a snackbar
 * shows, or a local HttpServer on a free port. Asynchronous results are awaited through
 * Screen.waitUntil or by idling the main looper.
 */
package com.soldator.wechatclear;

import static com.soldator.wechatclear.Screen.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soldator.wechatclear.View.SubTitleTextView;
import com.soldator.wechatclear.permission.Md5Util;
import com.soldator.wechatclear.permission.SettingsPrefs;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsSideTest {

    /**
     * The same preferences file the settings screen reads and writes, so the tests can check and
     * preset values directly.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    private static View pad() {
        // Always reads the most recent dialog, so it follows the pad to whichever dialog a click
        // has just opened.
        return ShadowDialog.getLatestDialog().findViewById(R.id.pinInput);
    }

    private static String padState() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.stateTextView)).getText().toString();
    }

    @Test
    public void pinIsSetChangedAndTurnedOffWithTheHashTheLockReads() {
        // Turning the switch on opens the pad in its "set new PIN" state.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Screen.switchOf(activity.findViewById(R.id.passSwitch)).performClick();
        assertEquals("设置新密码", padState());
        Screen.type(pad(), "1234");
        assertEquals("再次输入密码", padState());
        // A second entry that differs resets the flow and stores nothing, as the hasPass check
        // below confirms.
        Screen.type(pad(), "5678");
        assertEquals("与上次输入不匹配,请重新输入", padState());
        assertFalse(prefs().getBoolean("hasPass", false));
        // The new PIN is entered and confirmed; only then are hasPass and the MD5 of the PIN
        // written.
        Screen.type(pad(), "1234");
        Screen.type(pad(), "1234");
        assertTrue(prefs().getBoolean("hasPass", false));
        assertEquals(Md5Util.md5("1234"), prefs().getString("passWord", ""));
        assertTrue(activity.findViewById(R.id.passChange).isEnabled());

        // Changing the PIN first asks for the current one: the wrong 9999 is refused, 1234 passes,
        // and 4321 is then entered twice.
        activity.findViewById(R.id.passChange).performClick();
        Screen.type(pad(), "9999");
        assertEquals("验证失败，请重试", padState());
        Screen.type(pad(), "1234");
        Screen.type(pad(), "4321");
        Screen.type(pad(), "4321");
        assertEquals(Md5Util.md5("4321"), prefs().getString("passWord", ""));

        // Turning the switch off asks for verification; the old PIN 1234 leaves hasPass set, and
        // only the current 4321 clears it and disables "change PIN".
        Screen.switchOf(activity.findViewById(R.id.passSwitch)).performClick();
        assertEquals("验证密码", padState());
        Screen.type(pad(), "1234");
        assertTrue(prefs().getBoolean("hasPass", false));
        Screen.type(pad(), "4321");
        assertFalse(prefs().getBoolean("hasPass", false));
        assertFalse(activity.findViewById(R.id.passChange).isEnabled());
    }

    @Test
    public void fingerprintNeedsAPinAndTogglesOnASuccessfulScan() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowFingerprintManager manager = Shadow.extract(context.getSystemService(Context.FINGERPRINT_SERVICE));
        // The fake device has fingerprint hardware and one enrolled finger, so only the missing
        // PIN keeps the feature disabled.
        manager.setIsHardwareDetected(true);
        manager.setDefaultFingerprints(1);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SubTitleTextView row = activity.findViewById(R.id.fingerprintSwitch);
        assertNotNull(Screen.find(row, "必须开启密码保护后才能使用指纹"));
        assertFalse(Screen.switchOf(row).isEnabled());

        // commit writes synchronously, and a freshly built activity reads the new state when it
        // sets up the row.
        prefs().edit().putBoolean("hasPass", true).putString("passWord", Md5Util.md5("1234")).commit();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        row = activity.findViewById(R.id.fingerprintSwitch);
        assertTrue(Screen.switchOf(row).isEnabled());
        Screen.switchOf(row).performClick();
        // A failed scan shows its message in the dialog and leaves the preference off; idle runs
        // the callbacks that the shadow posts to the main looper.
        manager.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "指纹不匹配，请重试"));
        assertFalse(prefs().getBoolean("fingerprintEnable", false));
        manager.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("fingerprintEnable", false));
        assertTrue(Screen.switchOf(row).isChecked());
    }

    @Test
    public void fingerprintLockoutCountsDown() throws Exception {
        // Stores a lockout that started just now, so the row must show a running countdown and a
        // disabled switch.
        prefs().edit().putBoolean("hasPass", true).putBoolean("isfingerprintError", true)
                .putLong("fingerprintErrorTime", System.currentTimeMillis()).commit();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SubTitleTextView row = activity.findViewById(R.id.fingerprintSwitch);
        // Accepts either of two consecutive seconds because time passes between storing the start
        // time and the row's first update.
        waitUntil(() -> Screen.find(row, "验证失败5次，请34秒后重试") != null
                || Screen.find(row, "验证失败5次，请33秒后重试") != null);
        assertFalse(Screen.switchOf(row).isEnabled());
    }

    @Test
    public void retentionDaysArePickedAndZeroKeepsNone() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SubTitleTextView day = activity.findViewById(R.id.day);
        assertNotNull(Screen.find(day, "7"));
        // Each round opens a new dialog, so the picker's starting value is checked twice.
        for (int value : new int[] {31, 1}) {
            day.performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            NumberPicker picker = dialog.findViewById(R.id.pick);
            // The picker value is the stored day count plus one: 7 shows as 8, picking 31 stores
            // 30, and picking 1 stores 0.
            assertEquals(8, picker.getValue());
            assertEquals("不保留", picker.getDisplayedValues()[0]);
            picker.setValue(value);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (value == 31) {
                assertEquals(30, prefs().getInt("day", 7));
                assertNotNull(Screen.find(day, "30"));
                // Resets to 7 so that the second round again opens at 8.
                prefs().edit().putInt("day", 7).commit();
            }
        }
        assertEquals(0, prefs().getInt("day", 7));
        TextView warning = Screen.find(day, "快速清理时不会保留任何缓存\n详情请查看帮助文档");
        // When 0 days are kept, the subtitle warns about it in the app's red colour.
        assertEquals(activity.getResources().getColor(R.color.WariningRed), warning.getCurrentTextColor());
    }

    @Test
    public void updateCheckWithoutServerShowsItsSnackbarAndAboutShowsTheVersion() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SubTitleTextView update = activity.findViewById(R.id.update);
        // The row's subtitle shows the app version, switches to "checking" while the request runs,
        // and returns to the version once the failure snackbar appears.
        assertNotNull(Screen.find(update, "1.0"));
        update.performClick();
        assertNotNull(Screen.find(update, "正在检查更新"));
        waitUntil(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertNotNull(Screen.find(update, "1.0"));
        assertTrue(update.isEnabled());

        activity.findViewById(R.id.about).performClick();
        // The about row starts AboutActivity, which is then built from that same intent.
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("版本 1.0", ((TextView) page.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void themeAndStatusBarFollowTheStoredChoiceOrTheSystem() {
        Context context = RuntimeEnvironment.getApplication();
        // Forced dark mode: a dark status bar with light icons.
        SettingsPrefs.setDarkMode(context, true);
        assertBar(0xFF121212, false);
        // Following the system, which is light by default, gives a light bar with dark icons; the
        // +night qualifier then switches it back to dark.
        SettingsPrefs.setAutoDarkMode(context, true);
        assertBar(0xFFF5F5F5, true);
        RuntimeEnvironment.setQualifiers("+night");
        assertBar(0xFF121212, false);
    }

    private static void assertBar(int colour, boolean darkIcons) {
        // A new activity is built for each check, so the theme is read from the settings as they
        // are now.
        Window window = Robolectric.buildActivity(SettingActivity.class).setup().get().getWindow();
        assertEquals(colour, window.getStatusBarColor());
        assertEquals(darkIcons, (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }

    @Test
    public void helpWithoutServerShowsItsSnackbar() throws Exception {
        // With no server to reach, loading the help content fails and shows a snackbar.
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.snackbar_text) != null);
    }

    @Test
    public void updateDialogDownloadsTheApkAndOffersToInstallIt() throws Exception {
        byte[] apk = new byte[50000];
        apk[0] = 'P';
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.apk";
            UpdateDialogActivity activity = download(url);
            // The install offer appears only after the download has finished writing the file.
            waitUntil(() -> Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "要安装吗？") != null);
            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
            assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(file.toPath())));

            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The install intent points at the downloaded file through the app's FileProvider
            // under its download path, not at a file path.
            assertEquals("content://com.soldator.wechatclear.fileprovider/download/update.apk", install.getData().toString());
            assertTrue(activity.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    /** The update offer (version 2.0) for the apk at url, confirmed: the download starts under its progress dialog. */
    private static UpdateDialogActivity download(String url) {
        // The update offer arrives as a JSON extra with version, changelog and download URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateDialogActivity.class)
                .putExtra("json", "{\"versionName\":\"2.0\",\"updateLog\":\"修复问题\",\"url\":\"" + url + "\"}");
        UpdateDialogActivity activity = Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(Screen.find(offer.getWindow().getDecorView(), "有新版本：2.0"));
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "确定"
        // Idling after the click starts the download and shows the progress dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void updateWithoutLengthOffersTheInstallAnErrorStatusSaysSoAndCancelStopsTheDownload() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // Set from the server's handler thread: sent[0] after the first half is flushed, sent[1]
        // after the rest is written.
        boolean[] sent = new boolean[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/chunked.apk", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked: no Content-Length
            exchange.getResponseBody().write(new byte[3000]);
            exchange.close();
        });
        server.createContext("/slow.apk", exchange -> {
            exchange.sendResponseHeaders(200, 2048);
            exchange.getResponseBody().write(new byte[1024]);
            exchange.getResponseBody().flush();
            sent[0] = true;
            try {
                // Holds the response half-finished until the test has pressed cancel.
                gate.await();
            } catch (InterruptedException e) {
                return;
            }
            exchange.getResponseBody().write(new byte[1024]);
            exchange.close();
            sent[1] = true;
        });
        // Paths without a handler, such as /missing.apk, get a 404.
        server.start(); // any other path answers 404
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            download(base + "/chunked.apk");
            // A response without a length still completes and leads to the install offer.
            waitUntil(() -> Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "要安装吗？") != null);

            UpdateDialogActivity missing = download(base + "/missing.apk");
            // An error status ends the activity and shows the failure toast.
            waitUntil(missing::isFinishing);
            assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast());

            download(base + "/slow.apk");
            AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
            waitUntil(() -> sent[0]);
            // Cancel is pressed while the server is blocked mid-response.
            progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "取消"
            shadowOf(Looper.getMainLooper()).idle();
            gate.countDown();
            // Once the server has sent the rest, the sleep and one second of looper time give any
            // late result time to appear. The progress dialog must still be the latest one, so no
            // install offer was shown after the cancel.
            waitUntil(() -> sent[1]);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertSame(progress, ShadowDialog.getLatestDialog());
        } finally {
            // Also releases the handler if an assertion failed before the gate was opened, so that
            // stop does not wait on a blocked exchange.
            gate.countDown();
            server.stop(0);
        }
    }
}
