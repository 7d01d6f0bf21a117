/*
 * Fetches the appraisal records for a code. The call runs on the io scheduler, its result comes
 * back on the Android main thread, and NetRequestObserver turns the stream's events into listener
 * callbacks.
 */
package com.valbevel.miheweb.entity;

import android.content.Context;

import com.valbevel.miheweb.util.HTTPRetrofitEngine;
import com.valbevel.miheweb.util.OnNetRequestListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * <p>描述：获取鉴定记录</p>
 */
public class AppraisaDetailsRequestImpl {

    public void netDetails(Context context, String code,
                           OnNetRequestListener<BaseListResponse<AppraisalDetailsResponse>> listener) {
        HTTPRetrofitEngine.getInstance(context.getApplicationContext());
        HTTPRetrofitEngine.createShowApi().getDetail(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRequestObserver<>(listener));
    }
}
