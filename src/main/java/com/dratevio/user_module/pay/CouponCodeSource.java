package com.dratevio.user_module.pay;

import android.content.Context;

import b.a.e_2;

import com.dratevio.user_module.NDKEncode;

import java.security.GeneralSecurityException;

final class CouponCodeSource<T> implements e_2<String> {

    final Context context;
    final String couponCode;

    CouponCodeSource(Context context, String couponCode) {
        this.context = context;
        this.couponCode = couponCode;
    }

    @Override
    public final void a(b.a.d_2<String> emitter) {
        try {
            String requestUrl = com.b.a.a_2.a(NDKEncode.encode(context), "");
            String postResult = HttpClient.get(requestUrl + couponCode);
            emitter.a(postResult);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }
}
