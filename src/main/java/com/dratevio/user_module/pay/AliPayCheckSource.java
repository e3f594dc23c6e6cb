/*
 * Posts a product id plus either a token or a user id to an endpoint obtained by decrypting
 * NDKEncode.encode(context), and emits the raw response text as one item. PayManager.payByWeChat
 * subscribes it on the IO scheduler and hands the text to WeChatPayObserver.
 */
package com.dratevio.user_module.pay;

import android.content.Context;

import io.reactivex.ObservableOnSubscribe;

import com.dratevio.user_module.NDKEncode;

import java.util.HashMap;
import io.reactivex.ObservableEmitter;

final class AliPayCheckSource<T> implements ObservableOnSubscribe<String> {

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
    public final void subscribe(ObservableEmitter<String> emitter) {
        String postResult;
        HashMap<String, String> params = new HashMap<>();

        try {
            // useToken only picks the parameter name for the credential: "token" when true,
            // "userId" otherwise. Both branches send productId to the same endpoint.
            if (this.useToken) {
                params.clear();
                params.put("productId", this.productId);
                params.put("token", this.credential);
                postResult = HttpClient.post(com.crypto.util.AesCrypt.decrypt(NDKEncode.encode(context), ""), params, "utf-8");
            } else {
                params.clear();
                params.put("productId", this.productId);
                params.put("userId", this.credential);
                postResult = HttpClient.post(com.crypto.util.AesCrypt.decrypt(NDKEncode.encode(context), ""), params, "utf-8");
            }
        } catch (Exception e) {
            // Any failure, from decryption or from the request, becomes "err", which
            // WeChatPayObserver reports as code -103. onComplete is never called.
            postResult = "err";
        }
        emitter.onNext(postResult);
    }
}
