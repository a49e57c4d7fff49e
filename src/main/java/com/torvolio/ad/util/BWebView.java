package com.torvolio.ad.util;

import android.content.Context;
import android.util.AttributeSet;

import wendu.dsbridge.DWebView;

/**
 * The app's bridge web view, hosted by WxWebFragment.
 */
public class BWebView extends DWebView {
    public BWebView(Context context) {
        super(context);
    }

    public BWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
