package com.dratevio.user_module;

import b.a.g_2;

import com.dratevio.user_module.callback.StatusCallback;

import org.json.JSONObject;

public final class VipRateObserver implements g_2<String> {


    final StatusCallback listener;



    VipRateObserver(StatusCallback listener) {

        this.listener = listener;
    }

    @Override
    public void a(b.a.b.b_2 d) {
    }

    @Override
    public void a_(String t) {
        try {
            JSONObject jgson = new JSONObject(t);
            int code = jgson.getInt("code");
            String msg = null;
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
    public void a(Throwable e) {
    }

    @Override
    public void l_() {
    }
}
