package com.dratevio.user_module;

import b.a.g_2;

public final class CompletionObserver implements g_2<String> {

    final VipChecker.RefreshCallback callback;

    CompletionObserver(VipChecker.RefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(b.a.b.b_2 d) {
    }

    @Override
    public void a_(String t) {
    }

    @Override
    public void a(Throwable e) {
    }

    @Override
    public void l_() {
        if (callback != null) {
            callback.onFinished();
        }

    }
}
