/*
 * Fetches the product catalogue with a GET request to the decrypted endpoint, parses the JSON
 * reply and emits a list of ProductInfo. A reply of "err", or a code other than 0, emits an empty
 * list instead. Decryption and JSON errors are thrown out of subscribe, and RxJava routes them to
 * the observer's onError.
 */
package com.dratevio.user_module.pay;

import android.content.Context;

import io.reactivex.ObservableOnSubscribe;

import com.dratevio.user_module.NDKEncode;
import com.dratevio.user_module.model.ProductInfo;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.ObservableEmitter;

final class ProductListSource<T> implements ObservableOnSubscribe {

    final Context context;

    ProductListSource(Context context) {
        this.context = context;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) throws GeneralSecurityException, JSONException {
        String result = HttpClient.get(com.crypto.util.AesCrypt.decrypt(NDKEncode.encode(context), ""));

        if (!"err".equals(result)) {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            if (code == 0) {

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                final List<ProductInfo> products = new ArrayList<>();

                if (jsonArray.length() == 0) {
                    emitter.onNext(kotlin.collections.CollectionsKt.emptyList());
                } else {
                    int size = jsonArray.length();
                    // Each array element becomes one ProductInfo in array order, built from its
                    // price, duration, discount and "timelenght" values. A missing key throws
                    // JSONException, which aborts the whole list.
                    for (int i = 0; i < size; i++) {
                        JSONObject product = jsonArray.getJSONObject(i);
                        products.add(new ProductInfo(product.getInt(""), product.getString("price"),
                                product.getString("duration"), product.getString("discount"), product.getDouble("timelenght")));
                    }
                }
                // The list is emitted without a following onComplete.
                emitter.onNext(products);
                return;
            }
        }

        emitter.onNext(kotlin.collections.CollectionsKt.emptyList());
    }
}
