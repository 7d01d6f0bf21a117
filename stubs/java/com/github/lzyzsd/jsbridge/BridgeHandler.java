/*
 * Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which no reachable registry serves:
 * only the members this app calls. A handler that a page's script reaches by its registered name.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
