/*
 * Singleton entry point that starts each payment and coupon request. It pairs a source, which does
 * the network work on the RxJava IO scheduler, with an observer whose callbacks run on the Android
 * main thread. Results reach the app only through the single static ResultCallback, so setListener
 * must be called before a request finishes to receive its outcome. The static token holds the
 * latest order id saved by the Alipay and WeChat flows.
 */
package com.dratevio.user_module.pay;

import android.app.Activity;
import android.content.Context;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 观察者&被观察者管理类
 */
public final class PayManager {
    public static final PayManager instance = new PayManager();
    private PayManager() {}

    /**
     * This field is static and shared by all requests, so a later setListener call also redirects
     * the results of any request still running.
     */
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
        // subscribeOn makes the source run on an IO thread, and observeOn delivers onNext on the
        // main thread, whichever order they appear in the chain.
        Observable.create((ObservableOnSubscribe)(new ProductListSource(context))).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe((Observer)(new ProductListObserver()));
    }

    public final void payByAlipay(Activity context, String productId, String userId, boolean useToken) {
        Observable.create((ObservableOnSubscribe)(new AliPayOrderSource(useToken, productId, userId, context))).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe((Observer)(new AliPayResultObserver()));

    }

    public final void payByWeChat(Context context, String productId, String userId, boolean useToken) {
        // The WeChat flow sends its order request through AliPayCheckSource. WeChatPayObserver
        // then launches the WeChat payment from the reply.
        Observable.create((ObservableOnSubscribe)(new AliPayCheckSource(useToken, productId, userId, context))).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe((Observer)(new WeChatPayObserver(context)));

    }

    public final void redeemCoupon(String couponCode, Context context) {
        Observable.create((ObservableOnSubscribe)(new CouponCodeSource(context, couponCode))).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe((Observer)(new CouponResultObserver()));

    }

    public final void verifyCoupon(String couponCode, String userId, boolean useToken, Context context) {
        Observable.create((ObservableOnSubscribe)(new CouponVerifySource(useToken, couponCode, userId, context))).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe((Observer)(new CouponVerifyObserver()));

    }
}
