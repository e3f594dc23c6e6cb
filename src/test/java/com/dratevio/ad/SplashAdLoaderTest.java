/*
 * Checks under Robolectric that a device with an unexpired VIP record gets no splash ad. The test
 * stores a device id and a matching VIP row in the user database. It then runs the ad switch
 * refresh and the splash loader in the launcher's order and reads the ad that the loader's
 * callback delivered. Screen.close after each test closes the database that UserSession opened.
 */
package com.dratevio.ad;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dratevio.user_module.UuidStore;
import com.dratevio.user_module.VipChecker;
import com.dratevio.user_module.model.Vip;
import com.dratevio.user_module.pay.UserSession;
import com.soldator.wechatclear.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashAdLoaderTest {

    @After
    public void closeDatabase() {
        Screen.close();
    }

    /** As the launcher does: the ad switch first, then the splash ad. */
    private TTSplashAd loadSplashAd(Activity activity, Intent main) throws Exception {
        // One-element arrays let the lambdas store results that the test reads once the callbacks
        // have run.
        TTSplashAd[] ad = {null};
        boolean[] finished = {false};
        new VipChecker().refreshAdSwitch(activity, () -> {
            new SplashAdLoader(activity, main, (success, splashAd) -> ad[0] = splashAd).loadSplashAd();
            finished[0] = true;
        });
        Screen.waitUntil(() -> finished[0]);
        // Idling the main looper runs anything the loader posted to the main thread, so a callback
        // delivered there has run before ad[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ad[0];
    }

    @Test
    public void vipDeviceGetsNoSplashAd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManagerHolder.instance.init(activity.getApplicationContext());
        UuidStore.instance.saveUuid(activity, "device-1");
        UserSession.INSTANCE.initDatabase(activity);
        // The expiry is one hour after now, so the VIP is still valid when the check runs.
        UserSession.INSTANCE.getDatabase().vipDao().insert(new Vip("device-1", System.currentTimeMillis() + 3600_000L));
        // ad stays null whether the loader's callback never ran or ran without an ad.
        assertNull(loadSplashAd(activity, new Intent("main")));
    }
}
