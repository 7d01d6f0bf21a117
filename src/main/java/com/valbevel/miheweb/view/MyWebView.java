package com.valbevel.miheweb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * WebView of the main page that keeps where it was last touched, for the long-press picture menu.
 */
public class MyWebView extends BridgeWebView {

    public int touchX;

    public int touchY;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Updated on every event before the WebView handles it, so a long press reads the last
        // down or move point.
        touchX = (int) event.getX();
        touchY = (int) event.getY();
        return super.onTouchEvent(event);
    }
}
