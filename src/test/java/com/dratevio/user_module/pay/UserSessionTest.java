/*
 * Robolectric tests of UserSession's save and load path through the database, UserManager and
 * UserViewModel. Both tests route RxJava's io scheduler to trampoline, which runs scheduled work
 * at once on the calling thread. The After method undoes that, closes the database and clears the
 * current user, because UserManager and UserSession are shared objects.
 */
package com.dratevio.user_module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.dratevio.user_module.UserManager;
import com.dratevio.user_module.model.User;
import com.dratevio.user_module.viewmodel.UserViewModel;
import com.soldator.wechatclear.Screen;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @After
    public void reset() {
        RxJavaPlugins.reset();
        Screen.close();
        // The current user lives on the UserManager object, so without this reset the next test
        // would start with this test's user.
        UserManager.INSTANCE.setCurrentUser(null);
    }

    @Test
    public void savedUserIsLoadedBackAsTheCurrentUser() throws Exception {
        // the server calls that follow a save and a load run at once, so none outlives the test
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserViewModel viewModel = new ViewModelProvider(activity).get(UserViewModel.class);
        UserSession.INSTANCE.saveUser(activity, new User("token-1", activity.getString(com.dratevio.user_module.R.string.publicKey), 2, 300L, null, null, "amy"));
        // The test continues only once the view model's LiveData holds a user, which shows that
        // the save reached it.
        Screen.waitUntil(() -> viewModel.getUserLiveData().getValue() != null);

        // The LiveData is cleared and the database closed first, so the values checked below can
        // only come from the reload in initUser.
        viewModel.getUserLiveData().setValue(null);
        UserSession.INSTANCE.closeDatabase();
        assertNull(UserManager.INSTANCE.getCurrentUser());
        UserManager.INSTANCE.initUser(activity);
        assertEquals("amy", UserManager.INSTANCE.getCurrentUser().getUsername());
        assertEquals("token-1", viewModel.getUserLiveData().getValue().getToken());
    }

    @Test
    public void usersSavedAtOnceAreAllStored() throws Exception {
        // each save opens, writes and closes the shared database on its own thread
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        for (int i = 0; i < 8; i++) {
            UserSession.INSTANCE.saveUser(activity, new User("token-" + i, activity.getString(com.dratevio.user_module.R.string.publicKey), 0, 0L, null, null, "user" + i));
        }
        // The test opens the database itself before reading, then waits until all eight saved rows
        // are there.
        UserSession.INSTANCE.initDatabase(activity);
        Screen.waitUntil(() -> UserSession.INSTANCE.getDatabase().userDao().getAll().length == 8);
    }
}
