/*
 * Builds a bottom-anchored share dialog. The constructor builds the whole view up front: a title
 * bar, rows of icon-over-label items three per row, and a cancel bar, all on a black background.
 * onCreate installs that view with no title and a transparent window background, then stretches
 * the window to screen width at the bottom. Tapping an item cancels the dialog and passes the view
 * and its index to the listener given through setOnClickListener; the cancel bar only cancels.
 */
package com.valbevel.miheweb.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.valbevel.miheweb.R;

public class ShareDoubleElevenDialog extends BaseDialog {

	/**
	 * Parallel to mImgs: item k shows mTexts[k] with mImgs[k], and the item count comes from
	 * mTexts, so mImgs must be at least as long.
	 */
	private String mTexts[] = {"微信好友", "微信朋友圈"};
	private int mImgs[] = {R.drawable.wechat_share5, R.drawable.wechat_friend_share5};
	
	private OnClickListener mListener;
	
	public ShareDoubleElevenDialog(Context context) {
		super(context);
		
		mCreateView = initView();
	}

	/**
	 * The arrays are swapped in before initView runs, because the view is built here in the
	 * constructor and reads them immediately.
	 */
	protected ShareDoubleElevenDialog(Context context, String[] texts, int[] imgs) {
		super(context);
		mTexts = texts;
		mImgs = imgs;
		mCreateView = initView();
	}

	public interface OnClickListener {
		void OnClick(View view, int position);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//这行代码必须在setContentView之前否则有些系统可能会报错
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// mCreateView was already built in the constructor, so the arrays cannot change the layout
		// after construction.
		setContentView(mCreateView);
		
		setLayout();
	}

	private View initView() {
		int size = mTexts.length;
		// row counts rows created so far; row * 3 is the exclusive end index of the current row's
		// items.
		int row = 0;
		LinearLayout linearlayout = new LinearLayout(mContext);
		linearlayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		linearlayout.setBackgroundColor(Color.BLACK);
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		
		//分享图片标题
		TextView titleTv = new TextView(mContext);
		LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 50 * mDensity);
		// The negative margin pulls the first item row up by one pixel under the title.
		layoutParams5.bottomMargin = -1;
		titleTv.setLayoutParams(layoutParams5);
		titleTv.setText("分享图片");
		titleTv.setTextColor(Color.BLACK);
		titleTv.setTextSize(16);
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setBackgroundColor(Color.WHITE);
		linearlayout.addView(titleTv);
		
		int i = 0;
		// With 2 items one row holds indices 0 and 1; with 7 items rows hold 0-2, 3-5 and 6.
		while (i < size) {
			row++;
			LinearLayout lin = new LinearLayout(mContext);
			lin.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			lin.setBackgroundColor(Color.WHITE);
			lin.setOrientation(LinearLayout.HORIZONTAL);
			linearlayout.addView(lin);
			while (i < row * 3 && i < size) {
				// A final copy of i is needed so the per-item listener keeps its own index.
				final int k = i;
				TextView textView = new TextView(mContext);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						mScreenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParams.topMargin = 10 * mDensity;
				layoutParams.bottomMargin = 10 * mDensity;
				textView.setLayoutParams(layoutParams);
				textView.setBounds(50, 50);
				textView.setCompoundDrawablesWithIntrinsicBounds(null, 
						mContext.getResources().getDrawable(mImgs[k]), null, null);
				textView.setText(mTexts[k]);
				textView.setGravity(Gravity.CENTER);
				textView.setOnClickListener(new MyOnClickListener(k));
				lin.addView(textView);
				i++;
			}
		}
		
		TextView cancelTv = new TextView(mContext);
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 50 * mDensity);
		// This one-pixel gap lets the black parent background show as a divider above the cancel
		// bar.
		layoutParams3.topMargin = 1;
		cancelTv.setLayoutParams(layoutParams3);
		cancelTv.setText("取消");
		cancelTv.setTextColor(Color.BLACK);
		cancelTv.setTextSize(16);
		cancelTv.setGravity(Gravity.CENTER);
		cancelTv.setBackgroundColor(Color.WHITE);
		cancelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancels without calling mListener.
				ShareDoubleElevenDialog.this.cancel();
			}
		});
		linearlayout.addView(cancelTv);
		return linearlayout;
	}
	
	public void setOnClickListener(OnClickListener listener){
		mListener = listener;
	}
	
	/**
	 * 设置对话框的样式
	 */
	private void setLayout() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Full screen width with bottom gravity makes the dialog sit as a sheet along the bottom
		// edge.
		lp.width = mScreenWidth;
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		getWindow().setAttributes(lp);
	}
	
	public class MyOnClickListener implements View.OnClickListener {
		private int k;
		public MyOnClickListener(int k) {
			this.k = k;
		}

		@Override
		public void onClick(View v) {
			// The dialog is cancelled before the callback, so it is already closing when the
			// listener runs; a null listener just closes it.
			cancel();
			if (mListener != null) {
				mListener.OnClick(v, k);
			}
		}
	}
}
