package com.dratevio.user_module;

import android.content.Context;

import com.dratevio.user_module.pay.HttpClient;

import java.util.HashMap;
import java.util.Map;

final class MigrateEmitter implements b.a.e_2<String> {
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
    public final void a(b.a.d_2<String> emitter) {
        HashMap parma = new HashMap();
        try {
            parma.put("userid", userId);
            parma.put("imei", imei);
            parma.put("isLogged", String.valueOf(isLogged));
            String str = HttpClient.postData(com.b.a.a_2.a(NDKEncode.encode(context), ""), (Map) parma, "utf-8");//访问查询服务器接口
            emitter.a(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
