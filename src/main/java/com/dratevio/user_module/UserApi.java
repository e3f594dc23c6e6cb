package com.dratevio.user_module;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.dratevio.user_module.callback.StatusCallback;
import com.dratevio.user_module.model.User;

public final class UserApi {

    public static final UserApi instance = new UserApi();

    private UserApi() {
    }


    public final void syncUser(FragmentActivity activity) {
        User user = UserManager.instance.getCurrentUser();
        boolean logged = false;
        String id = "";
        if (user != null) {
            id = user.getToken();
            logged = true;
        } else {
            String uuid = UuidStore.instance.getUuid((Context) activity);
            if (uuid != null) {
                id = uuid;
                logged = false;
            }

        }
        b.a.c_2.a(new StatusEmitter(logged, id, activity, user))
                .a(b.a.a.b.a_2.a())
                .b(b.a.g.a_2.a())
                .a(new LogObserver());
    }


    public final void rateVip(Context context, String token, String vipId, StatusCallback listener) {
        b.a.c_2.a(new VipRateEmitter(token, vipId, context))
                .a(b.a.a.b.a_2.a())
                .b(b.a.g.a_2.a())
                .a(new VipRateObserver(listener));
    }

    public final void migrateUser(String userid, String imei, boolean isLogged, StatusCallback listener, Context context) {
        b.a.c_2.a(new MigrateEmitter(userid, imei, isLogged, context))
                .a(b.a.a.b.a_2.a())
                .b(b.a.g.a_2.a())
                .a(new MigrateObserver(listener));
    }
}
