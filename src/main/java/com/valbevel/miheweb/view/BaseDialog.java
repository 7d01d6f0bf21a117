package com.valbevel.miheweb.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Dialog base that hands its subclasses the context, the screen density and width, and the view
 * they build for setContentView.
 */
public class BaseDialog extends Dialog {

	protected Context mContext;
	protected int mDensity;
	protected int mScreenWidth;
	protected View mCreateView;

	public BaseDialog(Context context) {
		super(context);
		mContext = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Rounded and at least 1, so it is never 0: 1.5 gives 2 and 0.75 gives 1.
		mDensity = Math.max(1, Math.round(metrics.density));
		mScreenWidth = metrics.widthPixels;
	}
}
