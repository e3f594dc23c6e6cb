/*
 * Delivers the product list emitted by ProductListSource to PayManager's listener through
 * onListLoaded, on the main thread.
 */
package com.dratevio.user_module.pay;

import io.reactivex.Observer;

import com.dratevio.user_module.model.ProductInfo;

import java.util.List;
import io.reactivex.disposables.Disposable;

public final class ProductListObserver implements Observer {

    ProductListObserver() {}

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
        handleProducts((List<ProductInfo>)result);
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

    public void handleProducts(List<ProductInfo> result) {
        // An empty result is replaced by Kotlin's shared empty list, and a non-empty list is
        // passed on as received. Exceptions from the source reach only the empty onError, so the
        // listener then gets no call.
        if (result.isEmpty()) {
            ResultCallback listener = PayManager.instance.getListener();
            if (listener != null) {
                listener.onListLoaded(kotlin.collections.CollectionsKt.emptyList());
            }
        } else {
            ResultCallback listener = PayManager.instance.getListener();
            if (listener != null) {
                listener.onListLoaded(result);
            }
        }
    }

}
