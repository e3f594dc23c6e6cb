package com.dratevio.user_module.pay;

import b.a.g_2;

import com.dratevio.user_module.model.ProductInfo;

import java.util.List;

public final class ProductListObserver implements g_2 {

    ProductListObserver() {}

    /**
     * 回调方法
     * @param disposable 通过该参数可以取消网络请求
     */
    @Override
    public void a(b.a.b.b_2 disposable) {
    }

    /**
     * 获取结果
     */
    @Override
    public void a_(Object result) {
        handleProducts((List<ProductInfo>)result);
    }

    /**
     * 请求发生错误，其中，返回的Throwable就是异常类
     */
    @Override
    public void a(Throwable e) {
    }

    /**
     * 请求完成
     */
    @Override
    public void l_() {
    }

    public void handleProducts(List<ProductInfo> result) {
        if (result.isEmpty()) {
            ResultCallback listener = PayManager.instance.getListener();
            if (listener != null) {
                listener.onListLoaded(c.a.a_2.a());
            }
        } else {
            ResultCallback listener = PayManager.instance.getListener();
            if (listener != null) {
                listener.onListLoaded(result);
            }
        }
    }

}
