/*
 * Base RxJava observer for responses wrapped in BaseEntity. It unwraps the data field when the
 * status means success and sends every other outcome to a single failure callback, so subclasses
 * implement only onSuccess and onFailure.
 */
package com.ixnevel.corelib.core.network.observer;

import android.content.Context;

import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.utils.LogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Des: 订阅  因为返回体  观察者
 */
public abstract class BaseCurrencyObserver<T extends BaseEntity<R>, R> implements Observer<T> {
    private static final String TAG = "CaiDouObserver";
    private Context mContext;

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.debug(TAG, "onError: " + e);
        // Any stream error, such as a network failure, is reported with the fixed code "4000" and
        // isException set to true, which keeps it apart from failures the server reports.
        onFailure("4000", e.getMessage(), true);
    }

    @Override
    public void onNext(T t) {
        LogUtils.debug(TAG, "onNext: " + t);
        // "1000" 表示请求成功
        if ("1000".equals(t.status)) {
            onSuccess(t.data);
        } else {
            onFailure(t.status,t.msg,false);
        }
    }

    @Override
    public void onComplete() {

    }


    public abstract void onSuccess(R response);

    public abstract void onFailure(String errorCode, String errorMessage, boolean isException);
}
