/*
 * Declares callbacks that report a saved token, loaded product lists, VIP status, progress updates
 * and plain messages to the caller.
 */
package com.dratevio.user_module.pay;

import com.dratevio.user_module.model.ProductInfo;

import java.util.List;

public interface ResultCallback {
    void onTokenSaved(String token, String publicKey);
    void onListLoaded(List<ProductInfo> productInfos);
    void onStatus(boolean vip, String expirationTime);
    void onProgress(boolean show, String message, int progress, int max);
    void onMessage(String message);
}
