/*
 * Plain fields for the goods details response: title, short_title and position_pic_url.
 */
package com.valbevel.miheweb.entity;

/**
 * <p>描述：商品详情</p>
 */
public class GetGoodsDetailsResponse {

    public String title;

    public String short_title;

    public String position_pic_url;
}
