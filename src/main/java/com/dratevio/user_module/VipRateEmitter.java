/*
 * Emission source for the VIP rating request: it posts the token and VIP id and emits the raw
 * response string.
 */
package com.dratevio.user_module;

import android.content.Context;

import com.dratevio.user_module.pay.HttpClient;

import java.util.HashMap;
import java.util.Map;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;

final class VipRateEmitter implements ObservableOnSubscribe<String> {
    final Context context;
    final String token;
    final String vipId;

    VipRateEmitter(String token, String vipId, Context context) {
        this.token = token;
        this.vipId = vipId;
        this.context = context;
    }

    @Override
    public final void subscribe(ObservableEmitter<String> emitter) {
        // Keys sent are "token" and "vipid".
        HashMap parma = new HashMap();
        try {
            parma.put("token", token);
            parma.put("vipid", vipId);
            // The first postData argument is computed the same way as in the other emitters, from
            // AesCrypt.decrypt and the native encode value.
            String str = HttpClient.postData(com.crypto.util.AesCrypt.decrypt(NDKEncode.encode(context), ""), (Map) parma, "utf-8");//访问查询服务器接口
            emitter.onNext(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
