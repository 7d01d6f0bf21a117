package com.valbevel.miheweb.util;

import com.valbevel.miheweb.entity.AppraisalDetailsResponse;
import com.valbevel.miheweb.entity.BaseListResponse;
import com.valbevel.miheweb.entity.GetGoodsDetailsResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * <p>描述：网络接口定义</p>
 */
public interface HttpInterface {

    //获取商品详情
    @GET(HttpUrls.GOODS_DETAILS)
    Observable<GetGoodsDetailsResponse> getGoodsDetail(@Query("goods_code") String productId);

    //鉴定记录
    @FormUrlEncoded()
    @POST(HttpUrls.APPRAISAL_DETAILS)
    Observable<BaseListResponse<AppraisalDetailsResponse>> getDetail(@Field("appraisal_code") String code);

}
