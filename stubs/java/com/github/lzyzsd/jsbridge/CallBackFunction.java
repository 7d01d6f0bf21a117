/*
 * Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which no reachable registry serves:
 * only the members this app calls. Hands a handler's answer back to the page.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
