/*
 * Reports whether the active network is connected. It returns false when the connectivity service
 * or the active network info is missing.
 */
package com.valbevel.miheweb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * <p>描述：网络状态</p>
 */
public class NetUtil {

    /**
     * 设备当前是否有已连接的网络
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
