/*
 * Wraps a response whose payload is a list of records of type T.
 */
package com.valbevel.miheweb.entity;

import java.util.List;

/**
 * <p>描述：列表形式的接口返回</p>
 */
public class BaseListResponse<T> {

    public List<T> records;
}
