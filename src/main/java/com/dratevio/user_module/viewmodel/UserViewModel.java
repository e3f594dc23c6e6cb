package com.dratevio.user_module.viewmodel;

import androidx.lifecycle.p;
import androidx.lifecycle.u;

import com.dratevio.user_module.model.User;
import com.dratevio.user_module.model.Vip;

/**
 * Holds the current user and vip values for observers; each getter always returns the same holder.
 */
public final class UserViewModel extends u {
    private p<User> userLiveData = new p<>();
    private p<Vip> vipLiveData = new p<>();
    public final p<User> getUserLiveData() {
        return userLiveData;
    }

    public final p<Vip> getVipLiveData() {
        return vipLiveData;
    }
}
