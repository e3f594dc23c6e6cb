/*
 * Singleton entry point that starts the user network requests. Each method builds an Observable
 * from an emitter, runs it on the io scheduler, delivers results on the main thread and hands them
 * to an observer that turns them into callbacks or view model updates.
 */
package com.dratevio.user_module;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.dratevio.user_module.callback.StatusCallback;
import com.dratevio.user_module.model.User;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class UserApi {

    public static final UserApi instance = new UserApi();

    private UserApi() {
    }


    /**
     * A logged-in current user is identified by its token; otherwise the stored uuid is used, and
     * id stays "" if neither is available.
     */
    public final void syncUser(FragmentActivity activity) {
        User user = UserManager.INSTANCE.getCurrentUser();
        boolean logged = false;
        String id = "";
        if (user != null) {
            id = user.getToken();
            logged = true;
        } else {
            String uuid = UuidStore.instance.getUuid(activity);
            if (uuid != null) {
                id = uuid;
                logged = false;
            }

        }
        // The LogObserver ignores everything, because StatusEmitter reports through the view model
        // and emits no items.
        Observable.create(new StatusEmitter(logged, id, activity, user))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new LogObserver());
    }


    /**
     * Posts the token and VIP id; the response code and message reach listener on the main thread.
     */
    public final void rateVip(Context context, String token, String vipId, StatusCallback listener) {
        Observable.create(new VipRateEmitter(token, vipId, context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new VipRateObserver(listener));
    }

    /**
     * Arguments are passed to MigrateEmitter in a different order than they are declared here,
     * with context last.
     */
    public final void migrateUser(String userid, String imei, boolean isLogged, StatusCallback listener, Context context) {
        Observable.create(new MigrateEmitter(userid, imei, isLogged, context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new MigrateObserver(listener));
    }
}
