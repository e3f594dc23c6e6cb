/*
 * Posts a coupon code with either a token or a user id to the decrypted endpoint, and emits the
 * raw response for CouponVerifyObserver.
 */
package com.dratevio.user_module.pay;

import android.content.Context;

import io.reactivex.ObservableOnSubscribe;

import com.dratevio.user_module.NDKEncode;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import io.reactivex.ObservableEmitter;

final class CouponVerifySource<T> implements ObservableOnSubscribe<String> {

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
    public final void subscribe(ObservableEmitter<String> emitter) {
        try {
            String postResult;
            HashMap<String, String> params = new HashMap<>();

            // The credential key is "token", or else "userid" in lowercase. The payment sources
            // send "userId" instead, so keep each spelling matched to its endpoint.
            if (this.useToken) {
                params.clear();
                params.put("couponCode", this.couponCode);
                params.put("token", this.credential);
                postResult = HttpClient.post(com.crypto.util.AesCrypt.decrypt(NDKEncode.encode(context), ""), params, "utf-8");
            } else {
                params.clear();
                params.put("couponCode", this.couponCode);
                params.put("userid", this.credential);
                postResult = HttpClient.post(com.crypto.util.AesCrypt.decrypt(NDKEncode.encode(context), ""), params, "utf-8");
            }

            emitter.onNext(postResult);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

}
