/*
 * Sends a GET request for the coupon code, which is appended directly to the end of the decrypted
 * endpoint string, and emits the response text for CouponResultObserver.
 */
package com.dratevio.user_module.pay;

import android.content.Context;

import io.reactivex.ObservableOnSubscribe;

import com.dratevio.user_module.NDKEncode;

import java.security.GeneralSecurityException;
import io.reactivex.ObservableEmitter;

final class CouponCodeSource<T> implements ObservableOnSubscribe<String> {

    final Context context;
    final String couponCode;

    CouponCodeSource(Context context, String couponCode) {
        this.context = context;
        this.couponCode = couponCode;
    }

    @Override
    public final void subscribe(ObservableEmitter<String> emitter) {
        try {
            String requestUrl = com.crypto.util.AesCrypt.decrypt(NDKEncode.encode(context), "");
            String postResult = HttpClient.get(requestUrl + couponCode);
            emitter.onNext(postResult);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }
}
