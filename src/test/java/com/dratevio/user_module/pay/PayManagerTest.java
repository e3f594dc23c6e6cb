package com.dratevio.user_module.pay;

import static org.junit.Assert.assertEquals;

import com.dratevio.user_module.model.ProductInfo;
import com.soldator.wechatclear.Screen;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    @After
    public void dropListener() {
        PayManager.instance.setListener(null);
    }

    @Test
    public void productsWithServerDownArriveAsAnEmptyList() throws Exception {
        List<List<ProductInfo>> loaded = new ArrayList<>();
        PayManager.instance.setListener(new ResultCallback() {
            @Override
            public void onTokenSaved(String token, String publicKey) {
            }

            @Override
            public void onListLoaded(List<ProductInfo> productInfos) {
                loaded.add(productInfos);
            }

            @Override
            public void onStatus(boolean vip, String expirationTime) {
            }

            @Override
            public void onProgress(boolean show, String message, int progress, int max) {
            }

            @Override
            public void onMessage(String message) {
            }
        });
        PayManager.instance.loadProducts(RuntimeEnvironment.getApplication());
        Screen.waitUntil(() -> !loaded.isEmpty());
        assertEquals(1, loaded.size());
        assertEquals(0, loaded.get(0).size());
    }
}
