/*
 * Holds the server base URL and the relative endpoint paths that the HttpInterface annotations
 * resolve against it.
 */
package com.valbevel.miheweb.util;

/**
 * <p>描述：URL管理类</p>
 */
public class HttpUrls {
    public static final String BASE_URL = "http://api.example/app/";

    public static final String GOODS_DETAILS = "mihemall/index.php/mobile/Goods_manage/get_goods_details";
    public static final String APPRAISAL_DETAILS = "mihemall/index.php/mobile/Appraisal_manage/get_appraisal_details";



}
