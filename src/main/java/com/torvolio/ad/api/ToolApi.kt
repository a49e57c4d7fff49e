/*
 * Connects JavaScript in a DSBridge DWebView to native Android features such as image saving,
 * device and app information, QR scanning, key–value storage, proxy detection, status bar styling
 * and clipboard access. Each public method is exposed with @JavascriptInterface, takes the JS
 * argument (cast to JSONObject when it reads fields) and answers through the DSBridge
 * CompletionHandler. Replies go out either directly through setProgressData or complete, or
 * through BaseApi's getMsg and getMsgObject, which receive a TreeMap. Several methods post view,
 * window or package-manager work with runOnUiThread, so their replies can arrive after the method
 * has returned. The QR flows store the JS handler in scanHandle and start activities whose results
 * return to the host activity, not to this class.
 */
package com.torvolio.ad.api

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.torvolio.ad.R
import com.torvolio.ad.core.BaseApi
import com.torvolio.ad.ext.dp2px
import com.torvolio.ad.util.CommonUtil
import com.torvolio.ad.util.OsUtil
import com.torvolio.ad.util.imagesave.ImageSave
import com.xuexiang.xqrcode.XQRCode

import java.util.TreeMap

import org.json.JSONException
import org.json.JSONObject

import wendu.dsbridge.CompletionHandler
import wendu.dsbridge.DWebView

class ToolApi(private val mWebView: DWebView, activity: Activity) : BaseApi(activity) {

    init {
        this.activity = activity
    }

    /**
     * Expects msg to be a JSONObject whose image field holds the Base64 data; optString yields an
     * empty string when the field is missing, and that string is passed on unchanged. ImageSave
     * reports through three listener callbacks, and each one is forwarded as its own
     * setProgressData message tagged by event. One JS call can therefore receive onBegin,
     * onSuccess with the saved path, and onError with the message.
     */
    @JavascriptInterface
    fun saveImageBase64(msg: Any, handler: CompletionHandler<String>) {
        val base64Code = (msg as JSONObject).optString("image")
        ImageSave().imageBase64DownLoad(activity, base64Code, object : ImageSave.OnImageLoadListener {
            override fun onBegin() {
                val json = JSONObject()
                try {
                    json.put("event", "onBegin")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                handler.setProgressData(json.toString())
            }

            override fun onSuccess(saveFilePath: String) {
                val json = JSONObject()
                try {
                    json.put("event", "onSuccess")
                    json.put("path", saveFilePath)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                handler.setProgressData(json.toString())
            }

            override fun onError(msg: String) {
                val json = JSONObject()
                try {
                    json.put("event", "onError")
                    json.put("message", msg)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                handler.setProgressData(json.toString())
            }
        })
    }

    /**
     * Ignores msg and replies once with a mac field holding whatever OsUtil.getMac returns.
     */
    @JavascriptInterface
    fun getMac(msg: Any?, handler: CompletionHandler<String>) {
        val json = JSONObject()
        try {
            json.put("mac", OsUtil.getMac())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        handler.setProgressData(json.toString())
    }

    /**
     * 此方法内包含获取deviceId的可能
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    fun getDeviceId(msg: Any?, handler: CompletionHandler<String>) {
        // The device id arrives asynchronously through the callback, whose obj is stored under
        // device_id. The reply is sent from inside that callback, on whatever thread OsUtil
        // invokes it, and the trailing false is the lambda's return value to that callback.
        OsUtil.getDeviceId(activity.getApplication()) { msg ->
            val json = JSONObject()
            try {

                json.put("device_id", msg.obj)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            handler.setProgressData(json.toString())
            false
        }
    }

    /**
     * Shared by qrScan and qrScanChooser: each call overwrites it with the newest JS handler, so
     * only the latest scan request can be answered. As a public JVM field it can be read by code
     * outside this class when the scan result comes back; this class only stores it.
     */
    @JvmField
    var scanHandle: CompletionHandler<String>? = null

    /**
     * Stores the handler and passes 10001 to XQRCode.startScan, the same value the chooser's scan
     * button uses; nothing is sent to the handler here.
     */
    @JavascriptInterface
    fun qrScan(msg: Any?, handler: CompletionHandler<String>?) {
        scanHandle = handler
        XQRCode.startScan(activity, 10001)
    }

    /**
     * Replaced with a new window on each qrScanChooser call; the click listener dismisses
     * whichever window this field holds at click time.
     */
    private var popupwindow: PopupWindow? = null

    @JavascriptInterface
    fun qrScanChooser(msg: Any?, handler: CompletionHandler<String>?) {
        scanHandle = handler
        // Inflating and showing the popup must happen on the UI thread, while JS interface calls
        // arrive on another thread, hence runOnUiThread.
        activity.runOnUiThread(Runnable {
            val contentView = LayoutInflater.from(activity).inflate(R.layout.pop2_menu, null)
            val scan = contentView.findViewById<TextView>(R.id.scan)
            val ch_scan: TextView = contentView.findViewById(R.id.ch_scan)
            val btn_cancel = contentView.findViewById<TextView>(R.id.btn_cancel)
            val width = activity.resources.displayMetrics.widthPixels
            // The popup spans the full screen width and is 180dp tall, converted to pixels by
            // dp2px.
            this.popupwindow = PopupWindow(contentView,
                    width, activity.dp2px(180f))

            // One listener serves all three buttons: scan starts XQRCode with 10001, ch_scan opens
            // the gallery picker, and every click, including cancel, ends by dismissing the popup.
            val onClickListener = View.OnClickListener { v ->
                when (v.id) {
                    R.id.scan -> {
                        XQRCode.startScan(activity, 10001)
                    }
                    R.id.ch_scan -> {
                        openImage()
                    }
                    R.id.btn_cancel -> {
                        popupwindow!!.dismiss()
                    }
                }
                popupwindow!!.dismiss()
            }

            scan.setOnClickListener(onClickListener)
            ch_scan.setOnClickListener(onClickListener)
            btn_cancel.setOnClickListener(onClickListener)
            //设置弹出窗体动画效果
            popupwindow!!.animationStyle = R.style.AnimBottom
            //设置此参数获得焦点，否则无法点击
            popupwindow!!.setFocusable(true)
            popupwindow!!.setOutsideTouchable(false)

            // Anchored to the decor view so the popup appears at the bottom, horizontally centred,
            // with no offset.
            popupwindow!!.setBackgroundDrawable(ColorDrawable(0x30000000))
            popupwindow!!.showAtLocation(activity.window.decorView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        })
    }

    /**
     * Asks for a pick from external MediaStore images with request code 10002. If no activity can
     * handle the intent, it silently does nothing; otherwise the chosen image returns to the
     * activity's onActivityResult rather than here.
     */
    private fun openImage() {
        val intent = Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivityForResult(intent, 10002)
        }
    }

    /**
     * Reads versionCode and versionName on the UI thread; if the package lookup fails, versionCode
     * stays 0 and versionName becomes an empty string. The TreeMap keeps its keys sorted, so
     * versionCode comes before versionName when it is iterated.
     */
    @JavascriptInterface
    fun getVersion(msg: Any?, handler: CompletionHandler<String>?) {

        activity.runOnUiThread(Runnable {

            val manager = activity.packageManager
            var versionCode = 0

            var versionName: String
            try {
                val info = manager.getPackageInfo(activity.packageName, 0)
                versionCode = info.versionCode

                versionName = info.versionName

            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                versionName = ""
            }

            val map = TreeMap<String, Any>()

            map["versionCode"] = versionCode
            map["versionName"] = versionName
            getMsgObject(map, handler)
        })


    }

    /**
     * Expects msg as a JSONObject with a url field; an absent or empty url returns at once with no
     * reply. Otherwise an ACTION_VIEW intent is started on the UI thread. Only a failure, such as
     * no app able to open the URI, sends a reply, with the exception message under msg; success
     * sends nothing.
     */
    @JavascriptInterface
    fun openUrl(msg: Any, handler: CompletionHandler<String>?) {
        val url = (msg as JSONObject).optString("url")
        if (TextUtils.isEmpty(url)) {
            return
        }

        activity.runOnUiThread(Runnable {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                activity.startActivity(intent)
            } catch (e: Exception) {
                val map = TreeMap<String, String?>()
                map["msg"] = e.message

                getMsg(map, handler)
            }
        })


    }


    /**
     * Validates key and value before storing them with CommonUtil.SaveInfo, then replies through
     * getMsg with code and name. optString turns a missing field into an empty string and a JSON
     * null into the text null, so after trimming characters up to the space character both count
     * as empty.
     */
    @JavascriptInterface
    fun SaveInfo(msg: Any, handler: CompletionHandler<String>?) {
        msg as JSONObject
        val key = msg.optString("key")
        val value = msg.optString("value")

        activity.runOnUiThread(Runnable {

            var code = 0
            var result: String
            var keyCode = 0
            // code becomes 1 only when both checks pass. Key "a" with value " " leaves code at 0
            // and appends the value message to result, while key "a" with value "b" sets code to 1
            // and goes on to the save.
            val keyTrim = key!!.trim { it <= ' ' }
            val keyNotNull = "" != keyTrim && "null" != keyTrim
            if (keyNotNull) {
                result = "保存成功"
                keyCode = 1
            } else {
                result = "key不能为空"
            }

            val valueTrim = value!!.trim { it <= ' ' }
            val valueNotNull = "" != valueTrim && "null" != valueTrim
            if (valueNotNull) {
                code = keyCode
            } else {
                result += "value不能为空"
            }
            // A false return from CommonUtil.SaveInfo resets code to 0 and replaces result with
            // the failure message; the untrimmed key and value are what get stored.
            if (code != 0) {
                val save = CommonUtil.SaveInfo(activity, key, value)
                code = if (save) 1 else 0
                if (code == 0) {
                    result = "保存失败"
                }
            }

            val map = TreeMap<String, String>()
            map["code"] = code.toString()
            map["name"] = result

            getMsg(map, handler)
        })


    }

    /**
     * Uses the same key check as SaveInfo. For a valid key, code is 1 and name carries
     * CommonUtil.ReadInfo's result; otherwise code is 0 and name holds the empty-key message.
     */
    @JavascriptInterface
    fun ReadInfo(msg: Any, handler: CompletionHandler<String>?) {
        msg as JSONObject
        val key = msg.optString("key")

        activity.runOnUiThread(Runnable {
            var code = 0
            var result = ""
            val keyTrim = key!!.trim { it <= ' ' }
            val keyNotNull = "" != keyTrim && "null" != keyTrim
            if (keyNotNull) {
                code += 1
            } else {
                result += "key不能为空"
            }
            if (code >= 1) {
                result = CommonUtil.ReadInfo(activity, key)
            }

            val map = TreeMap<String, String>()
            map["code"] = code.toString()
            map["name"] = result

            getMsg(map, handler)
        })


    }


    var CAMERA_OK = 101
    private fun getPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        arrayOf(Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        CAMERA_OK)
            } else {
                Log.i("MainActivity", "已经获取了权限")
            }
        } else {
            Log.i("MainActivity", "这个说明系统版本在6.0之下，不需要动态获取权限。")
        }
    }


    @JavascriptInterface
    fun appUpgrade(msg: Any?, handler: CompletionHandler<String>?) {
    }

    @JavascriptInterface
    fun emulatorCheck(msg: Any?, handler: CompletionHandler<String>?) {
    }

    /**
     * 代理检测
     *
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    fun proxyCheck(msg: Any?, handler: CompletionHandler<String>) {
        // code 1 means OsUtil.isWifiProxy reported a proxy, and the message asks the user to
        // change networks; code 0 means none was found.
        val result = OsUtil.isWifiProxy(activity)

        val json = JSONObject()
        try {
            if (result) {

                json.put("message", "禁止代理网络使用，请更换网络")
                json.put("code", 1)
            } else {
                json.put("message", "未使用代理")
                json.put("code", 0)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        handler.setProgressData(json.toString())
    }

    /**
     * 应用检测
     *
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    fun checkPackage(msg: Any, handler: CompletionHandler<String>?) {
        // The package name is read from the package field and checked on the calling thread. Only
        // the reply, an installed boolean passed to getMsgObject, is posted to the UI thread.
        msg as JSONObject
        val packages = msg.optString("package")

        val installed = checkInstalled(packages!!)

        activity.runOnUiThread(Runnable {


            val map = TreeMap<String, Any>()
            map["installed"] = installed

            getMsgObject(map, handler)
        })


    }

    /**
     * An empty name short-circuits to false. Otherwise getPackageInfo either returns, counted as
     * installed, or throws, and any exception maps to false.
     */
    private fun checkInstalled(pkgName: String): Boolean {
        if (TextUtils.isEmpty(pkgName)) {
            return false
        }

        return try {
            activity.packageManager.getPackageInfo(pkgName, 0)
            true
        } catch (e: Exception) {
            false
        }

    }


    /**
     * 启动其他应用
     *
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    fun startApp(msg: Any?, handler: CompletionHandler<String>) {
        // A null msg becomes an empty JSONObject, so get("scheme") throws and the exception
        // message is sent through setProgressData. A non-string scheme fails the cast the same
        // way, as does an intent no app can handle. On success, complete is called with no value.
        val json = if (msg != null) msg as JSONObject else JSONObject()

        try {
            val scheme = json.get("scheme")
            val uri = Uri.parse(scheme as String)
            val intent = Intent(Intent.ACTION_VIEW, uri)


            activity.startActivity(intent)
            handler.complete()

        } catch (e: Exception) {
            handler.setProgressData(e.message)
        }

    }

    private fun checkAliPayInstalled(): Boolean {

        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName = intent.resolveActivity(activity.packageManager)
        return componentName != null
    }

    /**
     * 检查应用版本 code
     *
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    fun getAppVersion(msg: Any?, handler: CompletionHandler<String>) {


        // On success, replies once with code "200" as a string, the numeric versionCode,
        // versionName and a message. Either caught exception ends the method without a reply.
        val json = JSONObject()

        try {

            val pName = activity.application.packageName
            val pInfo = activity.packageManager.getPackageInfo(pName, 0)
            val versionCode = pInfo.versionCode
            val versionName = pInfo.versionName
            json.put("code", "200")
            json.put("versionCode", versionCode)
            json.put("versionName", versionName)
            json.put("message", "获取成功")
            handler.setProgressData(json.toString())

        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: JSONException) {
        }
    }


    /**
     * Reads color and isBlack in one try block, and getString and getBoolean throw when a field is
     * missing. A missing color leaves color null and isBlack false; a present color with a missing
     * isBlack keeps the color and uses false.
     */
    @JavascriptInterface
    fun setStatusBarColor(msg: Any?, handler: CompletionHandler<String>) {
        val json = if (msg != null) msg as JSONObject else JSONObject()

        val callback = JSONObject()

        var color: String? = null
        var isBlack: Boolean = false
        try {
            color = json.getString("color")
            isBlack = json.getBoolean("isBlack")
        } catch (e: JSONException) {
        }

        // An empty or missing color replies with code 0 and returns before the window is touched.
        if (TextUtils.isEmpty(color)) {
            try {
                callback.put("code", 0)
                callback.put("message", "颜色值为空")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            handler.complete(callback.toString())
            return
        }
        // Color.parseColor accepts forms such as "#1E88E5" or "#801E88E5" and throws
        // IllegalArgumentException otherwise. That case replies with code 0 and leaves
        // setStatusBarColor through the non-local return.
        val col = try {
            Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            callback.put("code", 0)
            callback.put("message", "颜色值格式错误")
            handler.complete(callback.toString())
            return
        }

        // Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
        // statusBarColor take effect. The systemUiVisibility assignment replaces all existing
        // flags with either the light-status-bar flag, which gives dark icons, or none.
        activity.runOnUiThread(Runnable {
            val window = activity.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (isBlack) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }

            window.statusBarColor = col
            // The first child of the content frame, if present, stops fitting system windows and
            // requests insets again, so it no longer gets padding for the status bar.
            val contentFrameLayout = window.findViewById<ViewGroup>(android.R.id.content)
            val parentView = contentFrameLayout.getChildAt(0)
            if (parentView != null) {
                ViewCompat.setFitsSystemWindows(parentView, false)
                ViewCompat.requestApplyInsets(parentView)
            }
        })


        // Success is reported right after posting, before the posted window changes have
        // necessarily run.
        try {
            callback.put("code", 1)
            callback.put("message", "成功")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        handler.complete(callback.toString())
    }


    /**
     * Reads the first clipboard item on the UI thread; any exception while reading leaves content
     * null. Non-empty text replies with code "200" and the content, otherwise with code "400";
     * either way, exactly one complete call is made.
     */
    @JavascriptInterface
    fun getClipContent(msg: Any?, handler: CompletionHandler<String>) {
        val callback = JSONObject()

        activity.runOnUiThread(Runnable {

            val cmb = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager


            var content: String? = null
            try {
                val clipData = cmb.primaryClip
                if (clipData != null && clipData.itemCount > 0) {
                    val item = clipData.getItemAt(0)
                    if (item != null) {
                        content = item.text.toString()
                    }
                }


            } catch (e: Exception) {
            }


            if (!TextUtils.isEmpty(content)) {
                try {
                    callback.put("code", "200")
                    callback.put("message", "成功")
                    callback.put("content", content)
                } catch (e: JSONException) {
                }

                handler.complete(callback.toString())
            } else {
                try {
                    callback.put("code", "400")
                    callback.put("message", "没有内容")
                } catch (e: JSONException) {
                }

                handler.complete(callback.toString())
            }
        })


    }


    companion object {
        private val TAG = ToolApi::class.java.canonicalName
    }
}
