/*
 * Emission source for the user migration request: it posts the user id, IMEI and login flag and
 * emits the raw response string to its observer.
 */
package com.dratevio.user_module;

import android.content.Context;

import com.dratevio.user_module.pay.HttpClient;

import java.util.HashMap;
import java.util.Map;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;

final class MigrateEmitter implements ObservableOnSubscribe<String> {
    final Context context;
    final String imei;
    final boolean isLogged;
    final String userId;

    MigrateEmitter(String userId, String imei, boolean isLogged, Context context) {
        this.userId = userId;
        this.imei = imei;
        this.isLogged = isLogged;
        this.context = context;
    }

    @Override 
    public final void subscribe(ObservableEmitter<String> emitter) {
        // Every value is sent as a string, with the boolean turned into "true" or "false".
        HashMap parma = new HashMap();
        try {
            parma.put("userid", userId);
            parma.put("imei", imei);
            parma.put("isLogged", String.valueOf(isLogged));
            // The first argument to postData comes from AesCrypt.decrypt applied to the value from
            // the native encode call.
            String str = HttpClient.postData(com.crypto.util.AesCrypt.decrypt(NDKEncode.encode(context), ""), (Map) parma, "utf-8");//访问查询服务器接口
            emitter.onNext(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
