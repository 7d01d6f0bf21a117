/*
 * Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which no reachable registry serves:
 * only the members this app calls. A WebView whose page script calls
 *     WebViewJavascriptBridge.callHandler(name, data, callbackName)
 * which runs the handler registered under that name on the main thread; its answer is handed back
 * by calling the page's global function callbackName(answer). An unknown name reaches no handler.
 */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    public static final String JS_NAME = "WebViewJavascriptBridge";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), JS_NAME);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** What the page's script sees as WebViewJavascriptBridge; it is called off the main thread. */
    public class Bridge {

        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackName) {
            post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(handlerName);
                    if (handler == null) {
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            evaluateJavascript(callbackName + "(" + JSONObject.quote(answer) + ")", null);
                        }
                    });
                }
            });
        }
    }
}
