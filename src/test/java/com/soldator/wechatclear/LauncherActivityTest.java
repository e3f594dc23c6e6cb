/*
 * Drives LauncherActivity through first launch and the guide pages. On first launch the guide's
 * start button does nothing but prompt until the privacy box is checked. After that it requests
 * storage, then shows the splash ad; tapping the ad finishes the launcher and starts
 * ChatClearActivity. A second launch hides the guide and goes straight to the splash. On the third
 * guide page a PIN is typed twice into a dialog, and its MD5 is stored in the "setting"
 * preferences. Screen.pace runs before each test and Screen.close after it.
 */
package com.soldator.wechatclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dratevio.user_module.pay.UserSession;
import com.soldator.wechatclear.permission.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void pace() throws Exception {
        Screen.pace();
    }

    @After
    public void closeDatabase() {
        Screen.close();
    }

    @Test
    public void firstLaunchGoesThroughTheGuideThenReturningLaunchGoesStraightToTheMainScreen() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Advances 3000 ms of launcher time before the start button is expected to be visible.
        Screen.run(launcher, 3000);
        View start = launcher.findViewById(R.id.startButton);
        assertEquals(View.VISIBLE, start.getVisibility());
        // This first click comes with the privacy box unchecked, so only a prompt appears and no
        // permission is requested.
        start.performClick();
        Screen.run(launcher, 200);
        assertTrue(Screen.texts(launcher).contains("需要先同意用户隐私协议"));
        assertEquals(null, shadowOf(launcher).getLastRequestedPermission());

        launcher.findViewById(R.id.privacyCheck).performClick();
        start.performClick();
        // With the box checked, the same button now asks for storage, and it is the first
        // permission requested.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        Screen.grantStorage(launcher);
        throughSplashAd(launcher);
        ChatClearActivity main = Screen.next(launcher);
        assertTrue(Screen.texts(main).contains("开始扫描"));
        main.finish();

        // The second launcher is built after the first one finished, and its guide is GONE, so the
        // first-launch record must outlive the first activity.
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.guide).getVisibility());
        throughSplashAd(again);
    }

    /** The logo plays, a splash ad shows (the user is not VIP), and tapping it opens the main screen. */
    private static void throughSplashAd(LauncherActivity launcher) throws InterruptedException {
        ViewGroup splash = launcher.findViewById(R.id.splash_container);
        Screen.until(launcher, () -> splash.getChildCount() > 0);
        // Exactly one view is added to the container: the ad, whose click moves on.
        assertEquals(1, splash.getChildCount());
        splash.getChildAt(0).performClick();
        assertTrue(launcher.isFinishing());
        // peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity, so
        // Screen.next can still collect it afterwards.
        assertEquals(ChatClearActivity.class.getName(), shadowOf(launcher).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guidePageThreeSetsThePinThatTheLockReads() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ((ViewPager) launcher.findViewById(R.id.guide)).setCurrentItem(2, false);
        Screen.run(launcher, 500);
        assertTrue(Screen.texts(launcher).contains("密码保护"));
        Screen.switchOf(launcher.findViewById(R.id.passSwitch)).performClick();
        Screen.run(launcher, 100);
        View pad = ShadowDialog.getLatestDialog().findViewById(R.id.pinInput);
        // The same PIN is typed twice. The second entry confirms the first, after which the dialog
        // is no longer showing.
        Screen.type(pad, "2580");
        Screen.type(pad, "2580");
        SharedPreferences prefs = launcher.getSharedPreferences("setting", 0);
        assertTrue(prefs.getBoolean("hasPass", false));
        // The stored string equals Md5Util.md5 of the PIN, so the preference holds the hash rather
        // than the typed digits.
        assertEquals(Md5Util.md5("2580"), prefs.getString("passWord", ""));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
