package com.dratevio.user_module.pay;

import android.content.Context;

import b.a.e_2;

import com.dratevio.user_module.NDKEncode;
import com.dratevio.user_module.model.ProductInfo;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ProductListSource<T> implements e_2 {

    final Context context;

    ProductListSource(Context context) {
        this.context = context;
    }

    @Override
    public final void a(b.a.d_2 emitter) throws GeneralSecurityException, JSONException {
        String result = HttpClient.get(com.b.a.a_2.a(NDKEncode.encode(context), ""));

        if (!"err".equals(result)) {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            if (code == 0) {

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                final List<ProductInfo> products = new ArrayList<>();

                if (jsonArray.length() == 0) {
                    emitter.a(c.a.a_2.a());
                } else {
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject product = jsonArray.getJSONObject(i);
                        products.add(new ProductInfo(product.getInt(""), product.getString("price"),
                                product.getString("duration"), product.getString("discount"), product.getDouble("timelenght")));
                    }
                }
                emitter.a(products);
                return;
            }
        }

        emitter.a(c.a.a_2.a());
    }
}
