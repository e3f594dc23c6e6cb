package com.dratevio.user_module.pay;

import android.app.Activity;
import android.content.Context;

import b.a.e_2;
import b.a.g_2;

/**
 * 观察者&被观察者管理类
 */
public final class PayManager {
    public static final PayManager instance = new PayManager();
    private PayManager() {}

    private static ResultCallback listener;
    private static String token;

    public final ResultCallback getListener() {
        return listener;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        PayManager.token = token;
    }

    public final void setListener(ResultCallback listener) {
        PayManager.listener = listener;
    }

    public final void loadProducts(Context context) {
        b.a.c_2.a((e_2)(new ProductListSource(context))).a(b.a.a.b.a_2.a()).b(b.a.g.a_2.a()).a((g_2)(new ProductListObserver()));
    }

    public final void payByAlipay(Activity context, String productId, String userId, boolean useToken) {
        b.a.c_2.a((e_2)(new AliPayOrderSource(useToken, productId, userId, context))).a(b.a.a.b.a_2.a()).b(b.a.g.a_2.a()).a((g_2)(new AliPayResultObserver()));

    }

    public final void payByWeChat(Context context, String productId, String userId, boolean useToken) {
        b.a.c_2.a((e_2)(new AliPayCheckSource(useToken, productId, userId, context))).a(b.a.a.b.a_2.a()).b(b.a.g.a_2.a()).a((g_2)(new WeChatPayObserver(context)));

    }

    public final void redeemCoupon(String couponCode, Context context) {
        b.a.c_2.a((e_2)(new CouponCodeSource(context, couponCode))).a(b.a.a.b.a_2.a()).b(b.a.g.a_2.a()).a((g_2)(new CouponResultObserver()));

    }

    public final void verifyCoupon(String couponCode, String userId, boolean useToken, Context context) {
        b.a.c_2.a((e_2)(new CouponVerifySource(useToken, couponCode, userId, context))).a(b.a.a.b.a_2.a()).b(b.a.g.a_2.a()).a((g_2)(new CouponVerifyObserver()));

    }
}
