package com.torvolio.ad.wxapi;

/**
 * The screen that WeChat calls back with a pay result; handled as in WXEntryActivity.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
