/*
 * Lets callers set a pixel size for compound drawables. After setBounds,
 * setCompoundDrawablesWithIntrinsicBounds gives every non-null drawable that size instead of its
 * intrinsic one.
 */
package com.valbevel.miheweb.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * TextView whose compound drawables are drawn at the size given to setBounds, in pixels.
 */
public class TextView extends android.widget.TextView {

	private int mDrawableWidth;
	private int mDrawableHeight;

	public TextView(Context context) {
		super(context);
	}

	public void setBounds(int width, int height) {
		mDrawableWidth = width;
		mDrawableHeight = height;
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// Until setBounds has been called with two positive values, the platform behaviour is
		// kept. setBounds does not resize drawables already set; only later calls use the new
		// size.
		if (mDrawableWidth <= 0 || mDrawableHeight <= 0) {
			super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
			return;
		}
		for (Drawable drawable : new Drawable[]{left, top, right, bottom}) {
			if (drawable != null) {
				drawable.setBounds(0, 0, mDrawableWidth, mDrawableHeight);
			}
		}
		setCompoundDrawables(left, top, right, bottom);
	}
}
