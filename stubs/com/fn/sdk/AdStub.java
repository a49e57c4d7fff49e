// Stand-in for the ad SDK's shared internals (no real ads): the init check and the placeholder ad.
package com.fn.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shared parts of the stand-in ads: the init check, posting to the main looper and the
 * placeholder view.
 */
public final class AdStub {
    /** Error code of a load before {@link FnAdSDK#initFnSDK}. */
    public static final int NOT_INIT = -1;
    /** The application that initFnSDK was called with. */
    static Context app;

    /** The onError of every ad listener. */
    public interface OnError {
        void onError(int code, String msg, String detail);
    }

    private AdStub() {
    }

    /**
     * Returns false when initFnSDK was called for this context's application; else posts
     * onError and returns true.
     */
    public static boolean notInit(Context context, OnError error) {
        if (context.getApplicationContext() == app) {
            return false;
        }
        post(() -> error.onError(NOT_INIT, "not initialised", "initFnSDK was not called"));
        return true;
    }

    public static void post(Runnable r) {
        postDelayed(r, 0);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    /**
     * A solid blue box with a centred white "AD": tapping it runs click (if any), and a black on
     * amber control worded closeWord (none when null) runs close.
     */
    public static View view(Context c, String closeWord, Runnable click, Runnable close) {
        FrameLayout ad = new FrameLayout(c);
        float dp = c.getResources().getDisplayMetrics().density;
        ad.setBackgroundColor(0xFF1565C0);
        ad.setMinimumHeight((int) (64 * dp));
        TextView text = new TextView(c);
        text.setText("AD");
        text.setTextColor(Color.WHITE);
        text.setTextSize(24);
        ad.addView(text, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        if (click != null) {
            ad.setOnClickListener(v -> click.run());
        }
        if (closeWord != null) {
            TextView control = new TextView(c);
            control.setText(closeWord);
            control.setTextColor(Color.BLACK);
            control.setBackgroundColor(0xFFFFC107);
            control.setPadding((int) (12 * dp), (int) (6 * dp), (int) (12 * dp), (int) (6 * dp));
            control.setOnClickListener(v -> close.run());
            ad.addView(control, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        return ad;
    }

    /** Shows the placeholder full screen in a dialog; its control dismisses it, then runs close. */
    public static void dialog(Activity activity, String closeWord, Runnable click, Runnable close) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(view(activity, closeWord, click, () -> {
            dialog.dismiss();
            close.run();
        }));
        dialog.show();
    }
}
