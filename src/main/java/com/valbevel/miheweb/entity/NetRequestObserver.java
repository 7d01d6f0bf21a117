/*
 * Adapts an RxJava Observer to OnNetRequestListener. Subscribing calls onStart and each item calls
 * onSuccess. onFinish follows either onFailure on an error or a normal completion; since RxJava
 * ends a stream with exactly one of the two, a request that ends sees onFinish once.
 */
package com.valbevel.miheweb.entity;

import com.valbevel.miheweb.util.OnNetRequestListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * <p>描述：把一次接口请求的结果转给 OnNetRequestListener</p>
 */
class NetRequestObserver<T> implements Observer<T> {

    private final OnNetRequestListener<T> mListener;

    NetRequestObserver(OnNetRequestListener<T> listener) {
        mListener = listener;
    }

    @Override
    public void onSubscribe(Disposable d) {
        mListener.onStart();
    }

    @Override
    public void onNext(T t) {
        mListener.onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        mListener.onFailure(e);
        mListener.onFinish();
    }

    @Override
    public void onComplete() {
        mListener.onFinish();
    }
}
