/*
 * Checks that VipChecker.isVip follows the expiry of the VIP row stored for the device id. The
 * second store reuses the same device id with an expiry in the past, and the test expects isVip to
 * be false afterwards.
 */
package com.dratevio.user_module;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dratevio.user_module.model.Vip;
import com.dratevio.user_module.pay.UserSession;
import com.soldator.wechatclear.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VipCheckerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        Screen.close();
    }

    private void storeDeviceVip(long expirationtime) {
        UuidStore.instance.saveUuid(context, "device-1");
        UserSession.INSTANCE.initDatabase(context);
        UserSession.INSTANCE.getDatabase().vipDao().insert(new Vip("device-1", expirationtime));
    }

    @Test
    public void isVipOnlyWhileTheDeviceVipLasts() {
        VipChecker checker = new VipChecker();
        // Nothing is stored yet, neither a device id nor a VIP row, and isVip is expected to be
        // false.
        assertFalse(checker.isVip(context));
        // 3600_000 ms is one hour after now.
        storeDeviceVip(System.currentTimeMillis() + 3600_000L);
        assertTrue(checker.isVip(context));
        // One second in the past, so the record has already expired.
        storeDeviceVip(System.currentTimeMillis() - 1000L);
        assertFalse(checker.isVip(context));
    }
}
