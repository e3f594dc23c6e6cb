/*
 * Reports the VIP rating response to a StatusCallback: the JSON "code" is passed through, along
 * with "msg" for nonzero codes.
 */
package com.dratevio.user_module;

import io.reactivex.Observer;

import com.dratevio.user_module.callback.StatusCallback;

import org.json.JSONObject;
import io.reactivex.disposables.Disposable;

public final class VipRateObserver implements Observer<String> {


    final StatusCallback listener;



    VipRateObserver(StatusCallback listener) {

        this.listener = listener;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(String t) {
        try {
            JSONObject jgson = new JSONObject(t);
            int code = jgson.getInt("code");
            String msg = "";
            // A code of 0 yields an empty message, and any other code reads "msg".
            if (code != 0) {
                msg = jgson.getString("msg");

            }
            listener.onStatus(code, msg);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onStatus(-1, "");
        }
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
