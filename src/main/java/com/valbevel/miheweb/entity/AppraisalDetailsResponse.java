/*
 * Holds title and second_title; toString prints both, showing a null one as null.
 */
package com.valbevel.miheweb.entity;

/**
 * <p>描述：鉴定记录</p>
 */
public class AppraisalDetailsResponse {

    public String title;

    public String second_title;

    @Override
    public String toString() {
        return "AppraisalDetailsResponse{title='" + title + "', second_title='" + second_title + "'}";
    }
}
