package com.dratevio.user_module;

import android.content.Context;

import com.dratevio.user_module.pay.HttpClient;

import java.util.HashMap;
import java.util.Map;

final class VipRateEmitter implements b.a.e_2<String> {
    final Context context;
    final String token;
    final String vipId;

    VipRateEmitter(String token, String vipId, Context context) {
        this.token = token;
        this.vipId = vipId;
        this.context = context;
    }

    @Override
    public final void a(b.a.d_2<String> emitter) {
        HashMap parma = new HashMap();
        try {
            parma.put("token", token);
            parma.put("vipid", vipId);
            String str = HttpClient.postData(com.b.a.a_2.a(NDKEncode.encode(context), ""), (Map) parma, "utf-8");//访问查询服务器接口
            emitter.a(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
