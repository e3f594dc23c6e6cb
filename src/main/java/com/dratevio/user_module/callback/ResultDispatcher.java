/*
 * Listener taking a success flag and message, optionally with User and Vip objects too.
 */
package com.dratevio.user_module.callback;

import com.dratevio.user_module.model.User;
import com.dratevio.user_module.model.Vip;

public interface ResultDispatcher {
    void onResult(boolean isSuccess, String message);
    void onResultWithData(boolean isSuccess, String message, User userData, Vip vipData);
}
