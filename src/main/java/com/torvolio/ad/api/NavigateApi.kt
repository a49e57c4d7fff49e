/*
 * Exposes a navigate call to the page through the dsbridge JavaScript bridge. It reads a
 * destination from the message and shows a bottom sheet offering three map apps plus cancel.
 * Problems with the message are reported back through the handler's progress data as a
 * code-and-message object built by getJson. The destination is stored in fields that the click
 * listener reads when a button is pressed, so a second call replaces both the coordinates and the
 * popup reference. Each map button opens that app through MapUtil when it is installed, otherwise
 * shows a toast, and every click dismisses the sheet.
 */
package com.torvolio.ad.api

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import com.torvolio.ad.R
import com.torvolio.ad.core.BaseApi
import com.torvolio.ad.ext.dp2px
import com.torvolio.ad.util.BWebView
import com.torvolio.ad.util.MapUtil

import org.json.JSONException
import org.json.JSONObject

import wendu.dsbridge.CompletionHandler

class NavigateApi(webView: BWebView, activity: Activity) : BaseApi(activity) {

    /**
     * Holds the most recently created sheet; the listener dismisses whichever sheet is stored here
     * at click time.
     */
    private var popupwindow: PopupWindow? = null //弹框
    private var longitude = 0.0
    private var latitude = 0.0
    private var locationName = ""

    @JavascriptInterface
    fun navigate(msg: Any?, handler: CompletionHandler<JSONObject>) {
        // A null message returns code 0 without showing anything.
        if (msg == null) {
            handler.setProgressData(getJson(0, "没有目标经纬!"))
            return
        }
        val jsonObject: JSONObject = msg as JSONObject
        try{
            // All three keys are required. A missing key, or a coordinate that cannot be read as a
            // double, throws JSONException, which returns code 1 before any sheet is built.
            longitude = jsonObject.getDouble("endlongitude")
            latitude = jsonObject.getDouble("endlatitude")
            locationName = jsonObject.getString("locationName")
        }catch (e: JSONException){
            handler.setProgressData(getJson(1, "参数格式有问题！"))
            return
        }

        // The sheet is built and shown on the UI thread; the bridge calls this method on its own
        // thread.
        activity.runOnUiThread {
            val popupWindowView: View = LayoutInflater.from(activity).inflate(R.layout.pop_menu, null)
            val btnGaoDe: TextView = popupWindowView.findViewById(R.id.btn_gaode)
            val btnTenXun: TextView = popupWindowView.findViewById(R.id.btn_tengxun)
            val btnBaiDu: TextView = popupWindowView.findViewById(R.id.btn_baidu)
            val btnCancel : TextView = popupWindowView.findViewById(R.id.btn_cancel)
            val width: Int = activity.resources.displayMetrics.widthPixels // set the width of popupWindow
            // The width fills the screen; the height is 220 dp converted to pixels for this
            // device's density.
            val height: Int = activity.dp2px(220f) // set the height of popupWindow
            popupwindow = PopupWindow(
                popupWindowView, width, height
            )

            val listener = View.OnClickListener { view ->
                when(view.id){
                    R.id.btn_gaode -> {
                        if (MapUtil.isGdMapInstalled(activity)) {
                            // The start point is passed as 0.0, 0.0 with a null name; in these
                            // calls latitude comes before longitude.
                            MapUtil.openGaoDeNavi(activity, 0.0, 0.0, null, latitude, longitude, locationName)
                        } else {
                            Toast.makeText(activity, "尚未安装高德地图", Toast.LENGTH_SHORT).show()
                        }
                    }
                    R.id.btn_tengxun -> {
                        if (MapUtil.isTencentMapInstalled(activity)) {
                            MapUtil.openTencentMap(activity, 0.0, 0.0, null, latitude, longitude, locationName)
                        } else {
                            Toast.makeText(activity, "尚未安装腾讯图", Toast.LENGTH_SHORT).show()
                        }
                    }
                    R.id.btn_baidu -> {
                        if (MapUtil.isBaiduMapInstalled(activity)) {
                            MapUtil.openBaiDuNavi(activity, 0.0, 0.0, null, latitude, longitude, locationName)
                        } else {
                            Toast.makeText(activity, "尚未安装百度地图", Toast.LENGTH_SHORT).show()
                        }
                    }
                    R.id.btn_cancel -> {
                        if (popupwindow!=null){
                            popupwindow!!.dismiss()
                        }
                    }
                }
                // This runs after every branch, so picking any app, even one that is not
                // installed, closes the sheet.
                if (popupwindow!=null){
                    popupwindow!!.dismiss()
                }
            }

            btnGaoDe.setOnClickListener (listener)
            btnTenXun.setOnClickListener(listener)
            btnBaiDu.setOnClickListener(listener)
            btnCancel.setOnClickListener(listener)
            if (popupwindow != null) {
                // 设置Pop弹框的动画
                popupwindow!!.setAnimationStyle(R.style.AnimBottom)
                // Making the sheet focusable lets it receive key events such as back.
                popupwindow!!.setFocusable(true)
                popupwindow!!.setOutsideTouchable(false)
                popupwindow!!.setBackgroundDrawable(ColorDrawable(0x30000000)) // 设置pop背景为半透明
                // The sheet is anchored to the decor view at the bottom, centred horizontally,
                // with no offset.
                popupwindow!!.showAtLocation(
                    activity.window.decorView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                    0, 0
                )
            }
        }
    }


    /**
     * Builds the code-and-message object sent back through the handler; if a put fails, it only
     * prints the stack trace and returns whatever was set so far.
     */
    private fun getJson(code: Int, msg: String): JSONObject {
        val json = JSONObject()
        try {
            json.put("code", code)
            json.put("message", msg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json
    }
}
