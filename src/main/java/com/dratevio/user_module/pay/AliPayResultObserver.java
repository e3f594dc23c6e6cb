/*
 * Converts the status string emitted by AliPayOrderSource into an integer code and reports it to
 * PayManager's listener through onProgress, with 2 as the third argument. Only "9000" is reported
 * as success. Each branch reads the listener at call time and skips reporting when none is set.
 * onSubscribe, onError and onComplete do nothing, so an error in the source produces no callback.
 */
package com.dratevio.user_module.pay;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public final class AliPayResultObserver implements Observer {

    AliPayResultObserver() {}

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
        handleAlipayResult((String)result);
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

    public void handleAlipayResult(String result) {
        int resultCode;

        if (("9000").equals(result)) {

            resultCode = 9000;
            // 支付成功
            ResultCallback listener = PayManager.instance.getListener();
            if (listener != null) {
                listener.onProgress(true, "", 2, resultCode);
            }

        } else if (("ALI_PAY_NETWORK_ERROR").equals(result)) {

            // 支付失败发生错误
            resultCode = -203;
            ResultCallback listener = PayManager.instance.getListener();
            if (listener != null) {
                listener.onProgress(false, "", 2, resultCode);
            }

        } else {
            // Known SDK codes pass through as the same number, so "6001" becomes 6001. Anything
            // else becomes -1, including ALI_PAY_SERVICE_ERROR or a server "msg" text.
            switch (result) {
                case ("8000"):
                    resultCode = 8000;
                    break;
                case ("4000"):
                    resultCode = 4000;
                    break;
                case ("5000"):
                    resultCode = 5000;
                    break;
                case ("6001"):
                    resultCode = 6001;
                    break;
                case ("6002"):
                    resultCode = 6002;
                    break;
                case ("6004"):
                    resultCode = 6004;
                    break;
                default:
                    resultCode = -1;
            }
            ResultCallback listener = PayManager.instance.getListener();
            if (listener != null) {
                listener.onProgress(false, "", 2, resultCode);
            }
        }
    }

}
