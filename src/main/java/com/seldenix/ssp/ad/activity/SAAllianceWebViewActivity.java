package com.seldenix.ssp.ad.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldenix.ssp.ad.bean.SAAllianceAdData;

/**
 * The landing page of a clicked ad: a web view on the ldp of the SAAllianceAdData in the extra
 * "extra_name_land_page_ad_data".
 */
public class SAAllianceWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps navigation from links inside this web view rather than
        // opening a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        SAAllianceAdData adData = (SAAllianceAdData) getIntent().getSerializableExtra("extra_name_land_page_ad_data");
        // Without ad data or material the page stays blank.
        if (adData != null && adData.material != null) {
            webView.loadUrl(adData.material.getLdp());
        }
    }
}
