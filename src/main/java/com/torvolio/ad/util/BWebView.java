package com.torvolio.ad.util;

import android.content.Context;

import wendu.dsbridge.DWebView;

/**
 * The app's bridge web view, hosted by WxWebFragment.
 */
public class BWebView extends DWebView {
    /**
     * This is the only constructor and it takes no attributes, so the view is built in code, not
     * inflated from XML.
     */
    public BWebView(Context context) {
        super(context);
    }
}
