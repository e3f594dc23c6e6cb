package com.dratevio.user_module.pay;

import android.content.Context;

import b.a.e_2;

import com.dratevio.user_module.NDKEncode;

import java.security.GeneralSecurityException;
import java.util.HashMap;

final class CouponVerifySource<T> implements e_2<String> {

    final boolean useToken;
    final String couponCode;
    final String credential;
    final Context context;

    CouponVerifySource(boolean useToken, String couponCode, String credential, Context context) {
        this.useToken = useToken;
        this.couponCode = couponCode;
        this.credential = credential;
        this.context = context;
    }

    @Override
    public final void a(b.a.d_2<String> emitter) {
        try {
            String postResult;
            HashMap<String, String> params = new HashMap<>();

            if (this.useToken) {
                params.clear();
                params.put("couponCode", this.couponCode);
                params.put("token", this.credential);
                postResult = HttpClient.post(com.b.a.a_2.a(NDKEncode.encode(context), ""), params, "utf-8");
            } else {
                params.clear();
                params.put("couponCode", this.couponCode);
                params.put("userid", this.credential);
                postResult = HttpClient.post(com.b.a.a_2.a(NDKEncode.encode(context), ""), params, "utf-8");
            }

            emitter.a(postResult);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

}
