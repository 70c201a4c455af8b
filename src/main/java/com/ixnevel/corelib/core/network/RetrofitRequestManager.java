package com.ixnevel.corelib.core.network;

import android.content.Context;

import com.ixnevel.corelib.core.network.observer.BaseCurrencyObserver;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.entity.BaseEntity;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * Runs one module request: the source observable (from a Retrofit manager, already switched to a
 * worker thread and back) is subscribed with an observer that unwraps the {@link BaseEntity} and
 * reports to the callback.
 */
public class RetrofitRequestManager<T> {

    private final Context mContext;
    private Observable<BaseEntity<T>> mSourceObservable;
    private ObserverCallback<T> mObserverCallback;
    private Disposable mDisposable;

    public RetrofitRequestManager(Context context) {
        mContext = context;
    }

    public void setSourceObservable(Observable<BaseEntity<T>> sourceObservable) {
        mSourceObservable = sourceObservable;
    }

    public void setObserverCallback(ObserverCallback<T> observerCallback) {
        mObserverCallback = observerCallback;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Starts the request; nothing happens without a source observable.
     */
    public void subscribe() {
        if (mSourceObservable == null) {
            return;
        }
        mSourceObservable.subscribe(new BaseCurrencyObserver<BaseEntity<T>, T>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
            }

            @Override
            public void onSuccess(T response) {
                if (mObserverCallback != null) {
                    mObserverCallback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage, boolean isException) {
                if (mObserverCallback != null) {
                    mObserverCallback.onFailure(errorCode, errorMessage, isException);
                }
            }
        });
    }

    /**
     * Stops a request in flight; its callback is then not called.
     */
    public void cancel() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }
}
