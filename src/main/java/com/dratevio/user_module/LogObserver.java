/*
 * Observer whose callbacks all do nothing; it only gives a subscription a target when the result
 * is not needed.
 */
package com.dratevio.user_module;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public final class LogObserver implements Observer<String> {
    LogObserver() {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(String t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
