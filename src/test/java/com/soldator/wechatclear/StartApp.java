/*
 * Walks the app through its first screens and prints what each shows instead of asserting on it.
 * start() makes the chat folders, then alternates Screen calls that let an activity run with
 * clicks on its views. follow() serves both launches: it takes a launcher past its logo and any
 * splash ad to the main screen that launcher opens. The @After hook runs after every test, even a
 * failing one.
 */
package com.soldator.wechatclear;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dratevio.user_module.pay.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The README's start command (mvn -B -q test -Dtest=StartApp): runs the app under Robolectric, its
 * host. On a fresh install it starts LauncherActivity, ticks the privacy box, presses start, allows
 * storage, follows to the main screen and presses scan on chat folders it made; then it starts the
 * app again as a returning user. It prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @After
    public void closeDatabase() {
        Screen.close();
    }

    @Test
    public void start() throws Exception {
        Screen.pace();
        // Made before any activity starts, so the scan pressed below finds them in place.
        ChatFolders.make();
        System.out.println("\n=== first launch");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Screen.run(launcher, 300);
        show("launcher, logo animation", launcher);
        Screen.run(launcher, 3000);
        show("launcher, after the logo animation", launcher);
        // Pressed with the box still clear, so the next printout shows the launcher's refusal.
        launcher.findViewById(R.id.startButton).performClick();
        Screen.run(launcher, 200);
        show("start pressed, privacy box not ticked", launcher);
        launcher.findViewById(R.id.privacyCheck).performClick();
        launcher.findViewById(R.id.startButton).performClick();
        // Robolectric records the last permission request, which is how the storage request can be
        // printed before it is granted.
        System.out.println("-- the app asks for " + Arrays.toString(shadowOf(launcher).getLastRequestedPermission().requestedPermissions));
        Screen.grantStorage(launcher);
        ChatClearActivity main = follow(launcher);
        main.findViewById(R.id.fab).performClick();
        Screen.run(main, 300);
        show("main screen, scanning", main);
        // The scan result arrives later; dataLayout turning visible marks it, and the extra second
        // lets the screen settle before printing.
        Screen.until(main, () -> main.findViewById(R.id.dataLayout).getVisibility() == View.VISIBLE);
        Screen.run(main, 1000);
        show("main screen, scan result", main);
        main.finish();

        System.out.println("\n=== returning launch");
        follow(Robolectric.buildActivity(LauncherActivity.class).setup().get());
    }

    /** Lets the launcher play its logo (and a splash ad, tapped away) until it opens the main screen. */
    private static ChatClearActivity follow(LauncherActivity launcher) throws Exception {
        Screen.run(launcher, 300);
        show("launcher", launcher);
        // Stops at whichever comes first: the launcher finishing on its own, or an ad view being
        // added to splash_container.
        Screen.until(launcher, () -> launcher.isFinishing()
                || ((ViewGroup) launcher.findViewById(R.id.splash_container)).getChildCount() > 0);
        // Only the ad case needs a tap; a finishing launcher has already moved on.
        if (!launcher.isFinishing()) {
            Screen.run(launcher, 300);
            show("launcher, splash ad (the host taps it away)", launcher);
            ((ViewGroup) launcher.findViewById(R.id.splash_container)).getChildAt(0).performClick();
        }
        ChatClearActivity main = Screen.next(launcher);
        Screen.run(main, 500);
        show("main screen", main);
        return main;
    }

    private static void show(String title, Activity activity) {
        System.out.println("-- " + title + " (" + activity.getClass().getSimpleName() + "):");
        System.out.println("   " + String.join(" | ", Screen.texts(activity)));
    }
}
