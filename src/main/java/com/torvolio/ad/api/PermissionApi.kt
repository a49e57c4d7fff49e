/*
 * Lets the page ask for camera permission through the JavaScript bridge. requestCamera keeps the
 * page's handler. If the permission is already granted, it reports success at once; otherwise it
 * asks the system using Constants.PERMISSION_REQUEST_CAMERA. setPermissionStatus completes the
 * stored handler with a JSON string whose code is "200" for allowed or "400" for denied.
 */
package com.torvolio.ad.api

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.webkit.JavascriptInterface

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.torvolio.ad.config.Constants
import com.torvolio.ad.core.BaseApi
import com.torvolio.ad.util.BWebView

import wendu.dsbridge.CompletionHandler

class PermissionApi(webView: BWebView, activity: Activity) : BaseApi(activity) {

    /**
     * Only the latest request's handler is kept; each new call replaces it, and it is not cleared
     * after completing.
     */
    var permissionHandler : CompletionHandler<String>? = null

    // 相机权限
    @JavascriptInterface
    fun requestCamera(msg: Any?, handler: CompletionHandler<String>) {
        this.permissionHandler = handler
        // When activity is null, nothing is requested, but the handler stays stored.
        activity?.let {
            if (ContextCompat.checkSelfPermission(it,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(it,
                    arrayOf(Manifest.permission.CAMERA),
                    Constants.PERMISSION_REQUEST_CAMERA)
            }else{
                setPermissionStatus(true)
            }
        }
    }

    fun setPermissionStatus(isOpen: Boolean){
        val code = if (isOpen) 200 else 400
        val message = if (isOpen) "用户允许" else "用户拒绝"
        // The JSON is built by hand, so the code arrives as a JSON string rather than a number.
        val json = """{"code":"$code","message":"$message"}"""
        permissionHandler?.complete(json)

    }
}
