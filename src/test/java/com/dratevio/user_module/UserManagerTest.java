package com.dratevio.user_module;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.dratevio.user_module.model.User;
import com.dratevio.user_module.pay.UserSession;
import com.soldator.wechatclear.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @After
    public void closeDatabase() {
        UserSession.INSTANCE.closeDatabase();
    }

    @Test
    public void deleteAccountWithServerDownReportsFailureAndKeepsTheUser() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserSession.INSTANCE.initDatabase(activity);
        UserSession.INSTANCE.getDatabase().userDao().insert(new User("token-1", activity.getString(R.string.publicKey), 0, 0L, null, null, "amy"));
        Boolean[] success = {null};
        UserManager.INSTANCE.deleteAccount(activity, "secret", (isSuccess, message) -> success[0] = isSuccess);
        Screen.waitUntil(() -> success[0] != null);
        assertEquals(Boolean.FALSE, success[0]);
        UserSession.INSTANCE.initDatabase(activity);
        assertEquals(1, UserSession.INSTANCE.getDatabase().userDao().getAll().length);
    }
}
