/*
 * Callbacks a caller implements to learn when a request starts, fails, succeeds and finishes.
 */
package com.valbevel.miheweb.util;

public interface OnNetRequestListener<T>{

    void onStart();

    //http请求错误必须调这个方法
    void onFailure(Throwable e);

    void onSuccess(T t);

    void onFinish();
}
