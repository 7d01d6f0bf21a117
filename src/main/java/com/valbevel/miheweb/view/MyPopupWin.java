/*
 * PopupWindow subclass; the four-argument constructor sets an empty background, focus and outside
 * touch so taps outside can dismiss it, while the context-only constructor leaves mView null.
 */
package com.valbevel.miheweb.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class MyPopupWin extends PopupWindow {
	
	private Context mContext;
	private View mView;

	public MyPopupWin(Context context) {
		super(context);
		mContext = context;
	}

	public MyPopupWin(Context context, View contentView, int width, int height) {
		super(contentView, width, height);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		mContext = context;
		mView = contentView;
	}
}
