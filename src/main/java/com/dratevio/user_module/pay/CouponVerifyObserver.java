/*
 * Turns the coupon verification reply into a single onStatus(success, message) call on
 * PayManager's listener. "err" gives false with an empty message. Codes -1, -2 and -3 give false
 * and code 0 gives true, both with the server's "msg". Malformed JSON gives false with a fixed
 * invalid-server-data message.
 */
package com.dratevio.user_module.pay;

import io.reactivex.Observer;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.disposables.Disposable;

public final class CouponVerifyObserver implements Observer {

    CouponVerifyObserver() {}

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
        handleVerifyResult((String)result);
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

    public void handleVerifyResult(String result) {
        if (("err").equals(result)) {
            ResultCallback listener = PayManager.instance.getListener();
            if (listener != null) {
                listener.onStatus(false, "");
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");

                // Other codes match no case, so the listener is not called.
                switch (code) {
                    case -1:
                    case -2:
                    case -3: {
                        ResultCallback listener = PayManager.instance.getListener();
                        if (listener != null) {
                            listener.onStatus(false, jsonObject.getString("msg"));
                        }
                        break;
                    }
                    case 0:
                        ResultCallback listener = PayManager.instance.getListener();
                        if (listener != null) {
                            // On success the message still comes from "msg", so a code-0 reply
                            // with no "msg" key lands in the catch below and is reported as false.
                            listener.onStatus(true, jsonObject.getString("msg"));
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ResultCallback listener = PayManager.instance.getListener();
                if (listener != null) {
                    listener.onStatus(false, "服务器数据无效");
                }
            }
        }
    }

}
