/*
 * Wraps reads and writes of int, boolean and String values in a single private preferences file
 * named user; every put commits at once, and every get falls back to the caller's default when the
 * key is missing.
 */
package com.valbevel.miheweb.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>描述：封装sp存取操作</p>
 */

public class SharedPrefUtil {

    private static final String USER = "user";
    public static final String IS_FIRST_LOGIN = "is_first_login";

    public static void putValue(Context ctx, String key, int value) {

        SharedPreferences.Editor sp = ctx.getSharedPreferences(USER,
                Context.MODE_PRIVATE).edit();
        sp.putInt(key, value);
        // commit writes to disk synchronously on the calling thread; its success result is
        // ignored.
        sp.commit();
    }

    public static void putValue(Context ctx, String key, boolean value) {
        SharedPreferences.Editor sp = ctx.getSharedPreferences(USER,
                Context.MODE_PRIVATE).edit();
        sp.putBoolean(key, value);
        sp.commit();
    }

    public static void putValue(Context ctx, String key, String value) {
        SharedPreferences.Editor sp = ctx.getSharedPreferences(USER,
                Context.MODE_PRIVATE).edit();
        sp.putString(key, value);
        sp.commit();
    }


    /**
     * Reading a key with a different type than it was stored as throws ClassCastException, for
     * example an int read of IS_FIRST_LOGIN after a boolean put.
     */
    public static int getValue(Context ctx, String key, int value) {
        SharedPreferences sp = ctx
                .getSharedPreferences(USER, Context.MODE_PRIVATE);
        return sp.getInt(key, value);
    }

    public static boolean getValue(Context ctx, String key, boolean value) {
        SharedPreferences sp = ctx
                .getSharedPreferences(USER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, value);
    }

    public static String getValue(Context ctx, String key, String defaultvalue) {
        SharedPreferences sp = ctx
                .getSharedPreferences(USER, Context.MODE_PRIVATE);
        return sp.getString(key, defaultvalue);
    }

}
