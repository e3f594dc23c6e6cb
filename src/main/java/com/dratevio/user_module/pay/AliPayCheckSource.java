package com.dratevio.user_module.pay;

import android.content.Context;

import b.a.e_2;

import com.dratevio.user_module.NDKEncode;

import java.util.HashMap;

final class AliPayCheckSource<T> implements e_2<String> {

    final boolean useToken;
    final String productId;
    final String credential;
    final Context context;

    AliPayCheckSource(boolean useToken, String productId, String credential, Context context) {
        this.useToken = useToken;
        this.productId = productId;
        this.credential = credential;
        this.context = context;
    }

    @Override
    public final void a(b.a.d_2<String> emitter) {
        String postResult;
        HashMap<String, String> params = new HashMap<>();

        try {
            if (this.useToken) {
                params.clear();
                params.put("productId", this.productId);
                params.put("token", this.credential);
                postResult = HttpClient.post(com.b.a.a_2.a(NDKEncode.encode(context), ""), params, "utf-8");
            } else {
                params.clear();
                params.put("productId", this.productId);
                params.put("userId", this.credential);
                postResult = HttpClient.post(com.b.a.a_2.a(NDKEncode.encode(context), ""), params, "utf-8");
            }
        } catch (Exception e) {
            postResult = "err";
        }
        emitter.a(postResult);
    }
}
