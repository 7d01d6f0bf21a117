package com.valbevel.miheweb.view;

import android.content.Context;

import com.valbevel.miheweb.R;

/**
 * Share sheet for a long-pressed picture: the layout of ShareDoubleElevenDialog with the entries
 * 0 WeChat friend, 1 WeChat timeline, 2 save to the phone.
 */
public class ShareDialog extends ShareDoubleElevenDialog {

	public ShareDialog(Context context) {
		// Labels and icons pair up by index, so keep both arrays in the same order.
		super(context, new String[]{"微信好友", "微信朋友圈", "保存至手机"},
				new int[]{R.drawable.wechat_share5, R.drawable.wechat_friend_share5, R.drawable.save_pic});
	}
}
