/*
 * Holds one User and one Vip in observable LiveData, and hands out the mutable holders themselves
 * so any caller can set values that observers then receive.
 */
package com.dratevio.user_module.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dratevio.user_module.model.User;
import com.dratevio.user_module.model.Vip;

public final class UserViewModel extends ViewModel {
    private MutableLiveData<User> userLiveData = new MutableLiveData<>();
    private MutableLiveData<Vip> vipLiveData = new MutableLiveData<>();
    public final MutableLiveData<User> getUserLiveData() {
        return userLiveData;
    }

    public final MutableLiveData<Vip> getVipLiveData() {
        return vipLiveData;
    }
}
