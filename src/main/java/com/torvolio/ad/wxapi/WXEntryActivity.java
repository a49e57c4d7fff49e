/*
 * Receives WeChat's callback intents and hands each one to the WeChat SDK, which dispatches it to
 * onReq or onResp. onResp turns the response into a message-and-code map and passes it to the
 * static handlers held in WxApi. Every path ends in finish.
 */
package com.torvolio.ad.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.fn.wechat.open.FnWeChatApi;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torvolio.ad.api.WxApi;

import org.json.JSONObject;

import java.util.Map;

/**
 * The screen that WeChat calls back with a response: login and share results complete
 * WxApi.completionHandler; pay and mini-program results go to WxApi.handler as a Message (what 0
 * success, 1 failure; obj the type/msg map). It closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest callback; both entry paths go through
        // handle.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // handleIntent returns false for an intent that is not a WeChat message, and the screen
        // then simply closes.
        if (!WXAPIFactory.createWXAPI(this, WxApi.APP_ID, false).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests sent from WeChat are not acted on; the screen only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        boolean ok = resp.errCode == BaseResp.ErrCode.ERR_OK;
        // On success, a login response yields its auth code and any other response yields
        // "success". On failure the message is errStr, or the numeric code as text (for example
        // "-2") when errStr is null.
        String msg = ok ? (resp instanceof SendAuth.Resp ? ((SendAuth.Resp) resp).code : "success")
                : (resp.errStr != null ? resp.errStr : String.valueOf(resp.errCode));
        // The second value is "0" on success and "-1" otherwise.
        Map<String, String> map = FnWeChatApi.toMap(msg, ok ? "0" : "-1");
        int type = resp.getType();
        if (type == ConstantsAPI.COMMAND_PAY_BY_WX || type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // With no handler set in WxApi, the result is dropped.
            if (WxApi.handler != null) {
                WxApi.handler.sendMessage(Message.obtain(WxApi.handler, ok ? 0 : 1, map));
            }
        } else if (WxApi.completionHandler != null) {
            WxApi.completionHandler.complete(new JSONObject(map).toString());
        }
        finish();
    }
}
