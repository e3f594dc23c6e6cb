/*
 * Observer that does nothing on subscription, items or errors and calls the refresh callback only
 * when the stream completes, so a stream that ends with an error does not notify the caller.
 */
package com.dratevio.user_module;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public final class CompletionObserver implements Observer<String> {

    final VipChecker.RefreshCallback callback;

    CompletionObserver(VipChecker.RefreshCallback callback) {
        this.callback = callback;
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
        // A null callback is allowed; completion is then simply ignored.
        if (callback != null) {
            callback.onFinished();
        }

    }
}
