/*
 * Reads the server's WeChat order reply and either launches the WeChat payment through the open
 * SDK or reports a failure to PayManager's listener via onProgress, with 1 as the third argument.
 * On code 0 it fills a PayReq from the reply, records "outOrderId" as the PayManager token and
 * sends the request. The result of the payment itself is not handled here. Failure codes are -101
 * for a server "msg", -102 for malformed JSON and -103 for an "err" reply.
 */
package com.dratevio.user_module.pay;

import android.content.Context;

import io.reactivex.Observer;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.disposables.Disposable;

public final class WeChatPayObserver implements Observer {

    /**
     * 回调方法
     * @param disposable 通过该参数可以取消网络请求
     */
    @Override
    public void onSubscribe(Disposable disposable) {
    }

    /**
     * 获取结果
     */
    @Override
    public void onNext(Object result) {
        handleWeChatResult((String)result);
    }

    /**
     * 请求发生错误，其中，返回的Throwable就是异常类
     */
    @Override
    public void onError(Throwable e) {
    }

    /**
     * 请求完成
     */
    @Override
    public void onComplete() {
    }

    final Context context;

    WeChatPayObserver(Context context) {
        this.context = context;
    }

    public void handleWeChatResult(String result) {
        String msg = "";
        int code = -1;
        if (!("err").equals(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                code = jsonObject.getInt("code");
                // All eight PayReq fields are read before the token is set and sendReq runs. One
                // missing key throws, is reported as -102, and WeChat is not launched.
                if (code == 0) {
                    IWXAPI api = WXAPIFactory.createWXAPI(context, "");
                    api.registerApp("");
                    PayReq request = new PayReq();
                    request.appId = jsonObject.getString("appid");
                    request.partnerId = jsonObject.getString("partnerId");
                    request.prepayId = jsonObject.getString("prepayId");
                    request.packageValue = jsonObject.getString("packageValue");
                    request.nonceStr = jsonObject.getString("nonceStr");
                    request.timeStamp = jsonObject.getString("timestamp");
                    request.sign = jsonObject.getString("sign");
                    // The same outOrderId is carried in extData with the request and also stored
                    // as the PayManager token.
                    request.extData = jsonObject.getString("outOrderId");
                    PayManager.instance.setToken(jsonObject.getString("outOrderId"));
                    api.sendReq(request);
                    return;
                }

                // Codes other than 0 and -1 return below with no callback to the listener.
                if (jsonObject.getInt("code") == -1) {
                    msg = jsonObject.getString("msg");
                    ResultCallback listener = PayManager.instance.getListener();
                    if (listener != null) {
                        listener.onProgress(false, msg, 1, -101);
                    }
                }
                return;

            } catch (JSONException e) {
                e.printStackTrace();
                code = -102;
            }
        } else {
            //数据出错
            code = -103;
        }

        // Reached only after an "err" reply or a JSON error, so msg is still empty here.
        ResultCallback listener = PayManager.instance.getListener();
        if (listener != null) {
            listener.onProgress(false, msg, 1, code);
        }
    }

}
