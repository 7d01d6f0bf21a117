/*
 * Stand-in for the ActionSheet library (com.guoqi.actionsheet), which no reachable registry serves:
 * only the members this app calls. A bottom sheet of three choices: 选择本地照片 (100), 拍照 (200)
 * and 取消 (300); a tap closes it and reports the choice, closing it another way calls the cancel listener.
 */
package com.guoqi.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionSheet {

    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }

    private static final String[] TEXTS = {"选择本地照片", "拍照", "取消"};
    private static final int[] CODES = {100, 200, 300};

    public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
                                   DialogInterface.OnCancelListener cancelListener) {
        final Dialog dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < TEXTS.length; i++) {
            final int code = CODES[i];
            TextView item = new TextView(context);
            item.setText(TEXTS[i]);
            item.setTextColor(Color.BLACK);
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER);
            item.setMinHeight((int) (50 * density));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    actionSheetSelected.onClick(code);
                }
            });
            layout.addView(item);
        }
        dialog.setContentView(layout);
        dialog.setOnCancelListener(cancelListener);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        return dialog;
    }
}
