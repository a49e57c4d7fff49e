/*
 * Gives a DWebView page two dsbridge methods for phone numbers. call starts a call at once, but
 * only if the number matches the regex. dial opens the system dialer for any non-empty number.
 * Both finish the JavaScript call through the CompletionHandler: with no data on success, or with
 * a JSON object holding "msg" when the number is rejected.
 */
package com.torvolio.ad.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.torvolio.ad.core.BaseApi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class CallPhoneApi extends BaseApi {

    private DWebView mWebView;
    /**
     * Matches either a landline, which is an optional 3–4 digit area code plus hyphen followed by
     * 7–8 digits (as in "010-12345678"), or an 11-digit mobile number, which is one of the listed
     * three-digit prefixes followed by 8 digits (as in "13800000000").
     */
    private String regex = "^(((\\d{3,4}-)?[0-9]{7,8})|(13[0-9]|14[01456879]|15[0-35-9]|16[2567]|17[0-8]|18[0-9]|19[0-35-9])\\d{8})$";

    public CallPhoneApi(DWebView mWebView, Activity activity) {
        super(activity);
        this.mWebView = mWebView;
    }

    @JavascriptInterface
    public void call(Object object, CompletionHandler<JSONObject> handler){
        // A null argument becomes an empty object, so optString returns "" and the error reply is
        // sent. A non-null argument is cast, so it must already be a JSONObject.
        JSONObject jsonObject = object != null ? (JSONObject) object : new JSONObject();
        String tel = jsonObject.optString("tel");

        // The number is trimmed before both validation and dialing, so surrounding spaces don't
        // cause a rejection.
        if (!TextUtils.isEmpty(tel) && isPhoneNumber(tel.trim())){
            // ACTION_CALL places the call without user confirmation, and Android requires the
            // CALL_PHONE permission for it.
            Intent i = new Intent(Intent.ACTION_CALL);
            i.setData(Uri.parse("tel:" + tel.trim()));
            activity.startActivity(i);
            handler.complete();
        }else{
            JSONObject data = new JSONObject();
            try {
                data.put("msg", "号码不对!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            handler.complete(data);
        }
    }
    /**
     * 打开拨号界面
     *
     * @param web （h5传入的数据）"tel" 为要拨打的电话号码
     */
    @JavascriptInterface
    public void dial(Object web, CompletionHandler<JSONObject> handler){

        JSONObject jsonObject = web != null ? (JSONObject) web : new JSONObject();

        String tel = jsonObject.optString("tel");

        // Only emptiness is checked here, not the regex, because the dialer lets the user review
        // the number first.
        if (!TextUtils.isEmpty(tel)){
            Intent i = new Intent(Intent.ACTION_DIAL);
            i.setData(Uri.parse("tel:" + tel.trim()));
            activity.startActivity(i);
            handler.complete();
        }else{
            JSONObject data = new JSONObject();
            try {
                data.put("msg", "号码不对!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            handler.complete(data);
        }

    }

    private boolean isPhoneNumber(String number){
        // The pattern is compiled again on every check.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(number);
        return m.matches();
    }

}
