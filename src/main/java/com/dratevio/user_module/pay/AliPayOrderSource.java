/*
 * Requests an Alipay order for a product, runs the Alipay SDK payment with the returned order
 * string, and emits one status string for AliPayResultObserver. The "code" in the server's JSON
 * reply decides the path: -1 forwards its "msg", and 0 starts PayTask.payV2 and stores
 * "outOrderId" as the PayManager token. Failures become the markers "ALI_PAY_NETWORK_ERROR" or
 * "ALI_PAY_SERVICE_ERROR". PayManager subscribes it on the IO scheduler, which keeps the
 * synchronous payV2 call off the main thread.
 */
package com.dratevio.user_module.pay;

import android.app.Activity;

import io.reactivex.ObservableOnSubscribe;

import com.alipay.sdk.app.PayTask;
import com.dratevio.user_module.NDKEncode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.ObservableEmitter;

final class AliPayOrderSource<T> implements ObservableOnSubscribe<String> {

    final boolean useToken;
    final String productId;
    final String credential;
    final Activity activity;

    AliPayOrderSource(boolean useToken, String productId, String credential, Activity activity) {
        this.useToken = useToken;
        this.productId = productId;
        this.credential = credential;
        this.activity = activity;
    }

    @Override
    public final void subscribe(ObservableEmitter<String> emitter) {
        String postResult;
        HashMap<String, String> params = new HashMap<>();

        try {
            // The two branches differ only in the credential's key, "token" or "userId".
            if (this.useToken) {
                params.clear();
                params.put("productId", this.productId);
                params.put("token", this.credential);
                postResult = HttpClient.post(com.crypto.util.AesCrypt.decrypt(NDKEncode.encode(activity), ""), params, "utf-8");
            } else {
                params.clear();
                params.put("productId", this.productId);
                params.put("userId", this.credential);
                postResult = HttpClient.post(com.crypto.util.AesCrypt.decrypt(NDKEncode.encode(activity), ""), params, "utf-8");
            }

            // An "err" response is reported as ALI_PAY_NETWORK_ERROR, which AliPayResultObserver
            // maps to -203.
            if (!("err").equals(postResult)) {
                try {
                    JSONObject jsonObject = new JSONObject(postResult);
                    String resultStatus = "";

                    switch (jsonObject.getInt("code")) {
                        case -1:
                            resultStatus = jsonObject.getString("msg");
                            break;
                        case 0:
                            Map<String, String> result = new PayTask(activity)
                                    .payV2(jsonObject.getString("orderString"), true);
                            // The token is saved after payV2 returns, whatever the payment
                            // outcome, so it holds the latest order's outOrderId.
                            PayManager.instance.setToken(jsonObject.getString("outOrderId"));
                            PayResult payResult = new PayResult(result);
                            // This is the SDK's status code string, for example "9000" or "6001".
                            // AliPayResultObserver turns it into an int.
                            resultStatus = payResult.getResultStatus();
                            break;
                        default:
                            // Any other code returns without emitting, so neither the observer nor
                            // the listener hears about this request.
                            return;
                    }
                    emitter.onNext(resultStatus);
                } catch (JSONException e) {
                    e.printStackTrace();
                    emitter.onNext("ALI_PAY_SERVICE_ERROR");
                }
            } else {
                emitter.onNext("ALI_PAY_NETWORK_ERROR");
            }

        } catch (Exception e) {
            // Exceptions from decryption or posting also yield ALI_PAY_SERVICE_ERROR.
            emitter.onNext("ALI_PAY_SERVICE_ERROR");
        }
    }
}
