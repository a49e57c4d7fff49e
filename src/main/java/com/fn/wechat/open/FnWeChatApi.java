/*
 * Wraps the WeChat open SDK behind static calls that take a JSONObject of parameters and report
 * problems through an IFnWeChatListener. getInstance must run first: it stores the app id and
 * activity in static fields, and each request method refuses with a "-1" map until it has. Each
 * request method builds a fresh IWXAPI into the shared static api and validates its input. It then
 * moves to the UI thread to check that WeChat is installed before sending a mini program launch,
 * payment, auth or share request. Listener maps come from toMap and describe refused input or the
 * install check; no method here reports what WeChat does with a sent request.
 */
package com.fn.wechat.open;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.fn.wechat.open.util.FnWechatUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FnWeChatApi {

    /**
     * Set once by getInstance; its being non-null is the guard each request method checks before
     * doing anything else.
     */
    private static FnWeChatApi instance;
    /**
     * Replaced by every request method; the UI-thread runnables read this field when they run, not
     * when they are posted, so they use whichever client was created last.
     */
    private static IWXAPI api;
    private static String APP_ID;
    /**
     * Fixed by the first getInstance call; openMini runs on this activity, while the other request
     * methods use the activity they are passed.
     */
    private static Activity activity;

    private FnWeChatApi(Activity mActivity, String appId) {
        APP_ID = appId;
        activity = mActivity;
    }

    /**
     * Lazily creates the single instance; synchronized so two first calls cannot both construct
     * it. Later calls return the existing instance and ignore their arguments, so the app id and
     * activity of the first call stay in force.
     */
    synchronized public static FnWeChatApi getInstance(Activity mActivity, String appId) {
        if (instance == null) {
            instance = new FnWeChatApi(mActivity, appId);
        }
        return instance;
    }

    /*
     * 打开小程序
     * param wx_mini_id 拉起的小程序username
     * param url 小程序path
     * param type
     * */
    public static void openMini(Object msg, IFnWeChatListener listener) {
        if(instance == null){
            callBack(listener,toMap("请先调用getInstance方法","-1"), -1);
            return;
        }
        try {
            // Uses the activity stored by getInstance rather than one passed in, so the stored
            // activity must still be usable when this runs.
            api = WXAPIFactory.createWXAPI(activity, APP_ID);
            // A msg that is not a JSONObject throws ClassCastException here, and a null msg fails
            // on the next line; the catch below turns either into an error callback carrying the
            // exception message.
            JSONObject data = (JSONObject) msg;
            String path = data.optString("url");// 小程序页面路径
            String wxMiniId = data.optString("wx_mini_id");
            String type = data.optString("type");  // 打开小程序type
            // Fields are checked in the order url, type, wx_mini_id, and only the first empty one
            // is reported; optString turns a missing key into an empty string, so missing and
            // empty are treated alike.
            if (TextUtils.isEmpty(path)) {
                callBack(listener, toMap("小程序跳转url不能为空", "-1"), -1);
                return;
            }
            if (TextUtils.isEmpty(type)) {
                callBack(listener, toMap("type不能为空", "-1"), -1);
                return;
            }
            if (TextUtils.isEmpty(wxMiniId)) {
                callBack(listener, toMap("微信小程序原始ID不能为空", "-1"), -1);
                return;
            }
            Log.e("fffffffffffffff", "1");
            // The install check and the send happen on the UI thread after this method has
            // returned, so the caller gets no result from the call itself.
            activity.runOnUiThread(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    if (api.isWXAppInstalled()) {
                        Log.e("fffffffffffffff", "2");
                        //拉起微信提供的小程序
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = wxMiniId; // 小程序原始id
                        if (!TextUtils.isEmpty(path)) {
                            //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
                            req.path = path;
                        }
                        Log.e("fffffffffffffff", "3");
                        // 小程序版本类型 0、1、2
                        if (type.equals("0")) {
                            // Maps type "0", "1" and "2" to release, test and preview; any other
                            // non-empty type passes the checks above but leaves miniprogramType at
                            // the request's default value.
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                        } else if (type.equals("1")) {
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
                        } else if (type.equals("2")) {
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
                        }
                        Log.e("fffffffffffffff", "4");
                        api.sendReq(req);
                        Log.e("fffffffffffffff", "5");
                    } else {
                        if (listener != null) {
                            callBack(listener, toMap("用户未安装微信", "-1"), -1);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callBack(listener, toMap(e.getMessage(), "-1"), -1);
        }
    }

    /*
     * 微信支付
     * */
    @SuppressLint("WrongConstant")
    public static void WeChatPay(Activity activity, Object msg, IFnWeChatListener listener) {
        if(instance == null){
            callBack(listener,toMap("请先调用getInstance方法","-1"), -1);
            return;
        }
        // Uses the activity argument rather than the one stored by getInstance, and creates the
        // client with the check flag set to true.
        api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        JSONObject pData = (JSONObject) msg;
        PayReq req = new PayReq();

        // Every parameter check runs inside this runnable and only when WeChat is installed, so
        // without WeChat the listener hears "not installed" even for a null or incomplete msg.
        activity.runOnUiThread(() -> {
            if (api.isWXAppInstalled()) {
                try {
                    if (pData == null) {
                        callBack(listener, toMap("参数不能为空", "-1"), -1);
                        return;
                    }
                    // Each of the seven keys must be non-empty; the first empty one in this order
                    // is the one reported, and nothing is sent.
                    if (TextUtils.isEmpty(pData.optString("appid"))) {
                        callBack(listener, toMap("appid不能为空", "-1"), -1);
                        return;
                    }
                    if (TextUtils.isEmpty(pData.optString("partner_id"))) {
                        callBack(listener, toMap("partner_id不能为空", "-1"), -1);
                        return;
                    }
                    if (TextUtils.isEmpty(pData.optString("prepay_id"))) {
                        callBack(listener, toMap("prepay_id不能为空", "-1"), -1);
                        return;
                    }
                    if (TextUtils.isEmpty(pData.optString("nonce_str"))) {
                        callBack(listener, toMap("nonce_str不能为空", "-1"), -1);
                        return;
                    }
                    if (TextUtils.isEmpty(pData.optString("time_stamp"))) {
                        callBack(listener, toMap("time_stamp不能为空", "-1"), -1);
                        return;
                    }
                    if (TextUtils.isEmpty(pData.optString("sign"))) {
                        callBack(listener, toMap("sign不能为空", "-1"), -1);
                        return;
                    }
                    if (TextUtils.isEmpty(pData.optString("package"))) {
                        callBack(listener, toMap("package不能为空", "-1"), -1);
                        return;
                    }
                    // Keys map onto PayReq fields, for example partner_id to partnerId, time_stamp
                    // to timeStamp and package to packageValue; the checks above mean each key is
                    // present when getString reads it.
                    req.appId = pData.getString("appid");
                    req.partnerId = pData.getString("partner_id");
                    req.prepayId = pData.getString("prepay_id");
                    req.nonceStr = pData.getString("nonce_str");
                    req.timeStamp = pData.getString("time_stamp");
                    req.sign = pData.getString("sign");
                    req.packageValue = pData.getString("package");

                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack(listener, toMap(e.getMessage(), "-1"), -1);
                    return;
                }
                // Reached only when all checks passed; each failure above returns before the
                // request is sent.
                api.sendReq(req); //发送到微信支付端
            } else {
                if (listener != null) {
                    callBack(listener, toMap("用户未安装微信", "-1"), -1);
                }
            }
        });
    }

    /*
     * 微信登录
     * state 随机字符串或者错误直接传""
     * */
    public static void WeChatLogin(Activity activity, Object msg, IFnWeChatListener listener) {
        if(instance == null){
            callBack(listener,toMap("请先调用getInstance方法","-1"), -1);
            return;
        }
        // The client is registered with the stored app id before the auth request is built.
        api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
        api.registerApp(APP_ID);
        JSONObject mData = (JSONObject) msg;
        String mState = mData.optString("state");
        // An empty or missing state falls back to a fixed string, so the auth request always
        // carries a non-empty state.
        if (TextUtils.isEmpty(mState)) {
            mState = "diandi_wx_login";
        }
        // Copied into a final local so the lambda can capture it after the reassignment above.
        final String state = mState;
        activity.runOnUiThread(() -> {
            if (api.isWXAppInstalled()) {
                SendAuth.Req req = new SendAuth.Req();
                // Requests the snsapi_userinfo scope with the chosen state; the authorization
                // answer is not handled in this class.
                req.scope = "snsapi_userinfo";
                req.state = state;
                api.sendReq(req);
            } else {
                if (listener != null) {
                    callBack(listener, toMap("用户未安装微信", "-1"), -1);
                }
            }
        });
    }

    /*
     *判断用户是否安装了微信
     *
     * */
    public static void onCheckInstallWeChat(Activity activity, Object msg, IFnWeChatListener listener) {
        if(instance == null){
            callBack(listener,toMap("请先调用getInstance方法","-1"), -1);
            return;
        }
        // Registers the stored app id before the install check, which runs on the UI thread and
        // reports through the listener.
        api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        api.registerApp(APP_ID);
        JSONObject mData = (JSONObject) msg;
        TextUtils.isEmpty(mData.optString("state"));
        activity.runOnUiThread(() -> {
            if (api.isWXAppInstalled()) { //是否安装微信
                if (listener != null) {
                    callBack(listener, toMap("用户已安装微信", "0"), -1);
                }
            } else {
                if (listener != null) {
                    callBack(listener, toMap("用户未安装微信", "-1"), -1);
                }
            }
        });
    }

    /*
     * 微信分享（文字，图片，链接，视频，小程序）
     * */
    public static void Share(Activity activity, Object params, IFnWeChatListener listener) {
        if(instance == null){
            callBack(listener,toMap("请先调用getInstance方法","-1"), -1);
            return;
        }
        api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        api.registerApp(APP_ID);
        // Every field is read up front with optString or optInt, so absent keys become "" or 0,
        // and the runnables below capture these locals.
        JSONObject mData = (JSONObject) params;
        String text = mData.optString("text");  //分享文本
        String url = mData.optString("url");  //分享网页url
        String title = mData.optString("title");  //分享网页标题
        String description = mData.optString("description");  // 分享网页内容
        String videoUrl = mData.optString("videoUrl"); // 分享视频地址
        String thumbImag = mData.optString("thumbImag");  // 分享的缩略图
        String imagePath = mData.optString("imagePath");  // 分享的图片本地地址
        String pathType = mData.optString("pathType");   // 分享的图片类型
        String path = mData.optString("path"); // 分享小程序path
        String webpageUrl = mData.optString("webpageUrl"); // 小程序分享兼容低版本的网页链接
        int miniprogramType = mData.optInt("miniprogramType"); // 分享小程序的版本
        String userName = mData.optString("userName"); // 小程序原始ID
        // The value is used directly as the WeChat scene, e.g. "1" gives scene 1; any value other
        // than "0", "1" or "2" is refused below.
        final String shareType = mData.optString("shareType"); // 0会话 1朋友圈  2收藏

        if (!shareType.equals("0") && !shareType.equals("1") && !shareType.equals("2")) {
            callBack(listener, toMap("shareType 错误", "-1"), -1);
            return;
        }
        // Only the first non-empty of text, url, videoUrl, imagePath and path decides the message
        // kind; if all are empty nothing is sent and the listener is not called.
        activity.runOnUiThread(() -> {
            if (api.isWXAppInstalled()) {
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Text is sent straight from the UI thread; the other kinds build and send their
                // message on a new thread.
                if (!TextUtils.isEmpty(text)) {
                    //初始化一个 WXTextObject 对象，填写分享的文本内容
                    WXTextObject textObj = new WXTextObject();
                    textObj.text = text;
                    //用 WXTextObject 对象初始化一个 WXMediaMessage 对象
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = textObj;
                    //分享消息缩略信息
                    msg.description = text;
                    //构造一个Req
                    req.transaction = FnWechatUtil.buildTransaction("text"); //transaction字段用于唯一标识一个请求
                    req.message = msg;
                    req.scene = Integer.parseInt(shareType);
                    //调用api接口，发送数据到微信
                    api.sendReq(req);
                } else if (!TextUtils.isEmpty(url)) {
                    // The web page share fetches its thumbnail and sends from a background thread,
                    // keeping the bitmap loading off the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = url;
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = title;
                            msg.description = description;
                            //分享缩略图
                            Bitmap bmp = FnWechatUtil.getImageBitmap(thumbImag);
                            // When thumbImag yields a bitmap it is scaled to 120x120 and attached
                            // as the thumbnail; when it yields null the message goes without one.
                            if (bmp != null) {
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
                                bmp.recycle();
                                msg.setThumbImage(thumbBmp);
                            }
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = FnWechatUtil.buildTransaction("webpage");
                            req.message = msg;
                            req.scene = Integer.parseInt(shareType);
                            api.sendReq(req);
                        }
                    }).start();
                } else if (!TextUtils.isEmpty(videoUrl)) {
                    // Same flow as the web page case, with a WXVideoObject pointing at videoUrl
                    // and the "video" transaction prefix.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            WXVideoObject video = new WXVideoObject();
                            video.videoUrl = videoUrl;
                            WXMediaMessage msg = new WXMediaMessage(video);
                            msg.title = title;
                            msg.description = description;
                            //分享缩略图
                            Bitmap bmp = FnWechatUtil.getImageBitmap(thumbImag);
                            if (bmp != null) {
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
                                bmp.recycle();
                                msg.setThumbImage(thumbBmp);
                            }

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = FnWechatUtil.buildTransaction("video");
                            req.message = msg;
                            req.scene = Integer.parseInt(shareType);
                            api.sendReq(req);
                        }
                    }).start();
                } else if (!TextUtils.isEmpty(imagePath)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = null;
                            // pathType picks the loader: "file" and "byte" go to their own
                            // helpers, and anything else, including an empty value, goes to
                            // getImageBitmap.
                            if ("file".equals(pathType)) {
                                bitmap = FnWechatUtil.getImageBitmapFromFile(imagePath);
                            } else if ("byte".equals(pathType)) {
                                bitmap = FnWechatUtil.getImageBitmapFromByte(imagePath);
                            } else {
                                bitmap = FnWechatUtil.getImageBitmap(imagePath);//直接传图片资源
                            }
                            // The image share sets no thumbnail, title or description; the loaded
                            // bitmap itself is the media object.
                            WXImageObject imgObj = new WXImageObject(bitmap);
                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = imgObj;

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = FnWechatUtil.buildTransaction("img");
                            req.message = msg;
                            req.scene = Integer.parseInt(shareType);
                            api.sendReq(req);
                        }
                    }).start();
                } else if (!TextUtils.isEmpty(path)) {
                    // The mini program share reuses title, description and thumbImag as the web
                    // page case does, plus the userName, path, webpageUrl and miniprogramType
                    // fields.
                    new Thread(() -> {
                        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                        miniProgramObj.webpageUrl = webpageUrl; // 兼容低版本的网页链接
                        miniProgramObj.miniprogramType = miniprogramType;// 正式版:0，测试版:1，体验版:2
                        miniProgramObj.userName = userName;     // 小程序原始id
                        miniProgramObj.path = path;            //小程序页面路径；
                        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                        msg.title = title;                  // 小程序消息title
                        msg.description = description;            // 小程序消息desc
                        //分享缩略图
                        Bitmap b = FnWechatUtil.getImageBitmap(thumbImag);
                        if (b != null) {
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(b, 120, 120, true);
                            b.recycle();
                            msg.setThumbImage(thumbBmp); // 小程序消息封面图片
                        }
                        SendMessageToWX.Req miniReq = new SendMessageToWX.Req();
                        miniReq.transaction = FnWechatUtil.buildTransaction("miniProgram");
                        miniReq.message = msg;
                        // The scene is fixed to a chat session here; shareType was validated above
                        // but does not choose the scene for this kind.
                        miniReq.scene = SendMessageToWX.Req.WXSceneSession;   // 发送到会话
                        api.sendReq(miniReq);
                    }).start();
                }
            } else {
                if (listener != null) {
                    callBack(listener, toMap("用户未安装微信", "-1"), -1);
                }
            }
        });
    }

    /**
     * Only resultCode 0 reaches success; any other value, such as -1, goes to error. A null
     * listener drops the result without any report.
     */
    public static void callBack(IFnWeChatListener listener, Map<String, String> data, int resultCode) {
        if (listener != null) {
            if (resultCode == 0) {
                listener.success(data);
            } else {
                listener.error(data);
            }
        }
    }

    public static  Map<String, String> toMap(String message, String code ) {
        // A TreeMap keeps keys sorted, so iteration gives "msg" before "type"; for example
        // toMap("type不能为空", "-1") yields {msg=type不能为空, type=-1}.
        Map<String, String> map = new TreeMap<>();
        map.put("type", code); // 0无报错 -1各种错误
        map.put("msg", message);
        return map;
    }


}
