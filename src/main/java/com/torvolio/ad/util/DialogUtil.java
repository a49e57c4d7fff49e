/*
 * Shows a message dialog with one confirm button whose click calls an optional OnAlertListener,
 * then restyles the buttons once the dialog is on screen.
 */
package com.torvolio.ad.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class DialogUtil {
    /**
     * 显示带确认按钮的提示框
     */
    public static void alert(Context context, String msg, final OnAlertListener onAlertListener) {
        // Returns without showing anything when ContextUtil.isContextValid rejects the context.
        if (!ContextUtil.isContextValid(context)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        TextView dialogMessage = new TextView(context);
        dialogMessage.setText(msg);
        dialogMessage.setTextSize(18);
        dialogMessage.setGravity(Gravity.CENTER);
        dialogMessage.setPadding(20, 80, 20, 80);
        builder.setView(dialogMessage);
        builder.setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null listener is allowed; the dialog still closes on click.
                if (onAlertListener != null) {
                    onAlertListener.onclick();
                }
            }
        });

        // Button styling must follow show(), because AlertDialog creates its buttons only when
        // shown and getButton returns null before that.
        AlertDialog dialog = builder.show();
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);


        LinearLayout.LayoutParams positiveParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        positiveParams.gravity = Gravity.CENTER;
        positiveParams.setMargins(10,10,10,10);
        // Width 0 with equal weights of 500 lets the parent LinearLayout split the row evenly by
        // weight instead of by content width.
        positiveParams.width = 0;
        positiveParams.weight = 500;
        LinearLayout.LayoutParams negativeParams = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();
        negativeParams.gravity = Gravity.CENTER;
        negativeParams.setMargins(50,50,50,50);
        negativeParams.width = 0;
        negativeParams.weight = 500;
        btnPositive.setLayoutParams(positiveParams);
        btnNegative.setLayoutParams(negativeParams);
        btnPositive.setBackgroundColor(Color.parseColor("#FAFAFA"));
        btnPositive.setTextColor(Color.parseColor("#2E9AFE"));
        btnNegative.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    /**
     * Callback run when the confirm button is pressed.
     */
    public interface OnAlertListener {
        void onclick();
    }
}
