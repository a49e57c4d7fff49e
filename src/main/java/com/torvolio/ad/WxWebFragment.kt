/*
 * Builds a JavaScript-bridge web view in onCreateView, registers the bridge objects on it and
 * loads the page. The host activity must pass its activity results and permission results to
 * onMainActivityResult and onPermissionsResult. Those calls route file-chooser, QR-scan and
 * camera-permission outcomes back to the page through the callback and ToolApi or PermissionApi
 * instance kept in this fragment's fields. Those fields are set only in onCreateView, so results
 * that arrive before the view exists are dropped. The URL passed to loadUrl is stored and replayed
 * once the view is built.
 */
package com.torvolio.ad

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.torvolio.ad.api.CallPhoneApi
import com.torvolio.ad.api.FlSApi
import com.torvolio.ad.api.FnAdApi
import com.torvolio.ad.api.FnDevicesApi
import com.torvolio.ad.api.LocationApi
import com.torvolio.ad.api.MessageApi
import com.torvolio.ad.api.NavigateApi
import com.torvolio.ad.api.PermissionApi
import com.torvolio.ad.api.RealNameAuthApi
import com.torvolio.ad.api.ToolApi
import com.torvolio.ad.api.WxApi
import com.torvolio.ad.config.Constants
import com.torvolio.ad.util.ApplicationUtils
import com.torvolio.ad.util.BWebView
import com.xuexiang.xqrcode.XQRCode

/**
 * Hosts the H5 page in a bridge web view and exposes every *Api object to it, each under its class
 * name without "Api", first letter lower case (FnAdApi is "fnAd").
 */
class WxWebFragment : Fragment() {

    /** The web page's pending geolocation prompt, answered by MainActivity after request 2048. */
    var mCallback: GeolocationPermissions.Callback? = null
    /**
     * Origin of the pending geolocation prompt, to be passed back together with mCallback when the
     * prompt is answered.
     */
    var mOrigin: String? = null

    /**
     * Null until onCreateView runs, so goBack does nothing and canGoBack returns false before
     * then.
     */
    private var webView: BWebView? = null
    /** Kept so that loadUrl works before the view exists. */
    private var url: String? = null
    /**
     * The page's open file-chooser request; at most one is held, and it is cleared once a result
     * has been delivered.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Kept so that a scan result can complete ToolApi's scanHandle.
     */
    private var toolApi: ToolApi? = null
    /**
     * Kept so that a camera permission result can be reported to the page.
     */
    private var permissionApi: PermissionApi? = null

    /**
     * Each call builds a new web view and new bridge objects, replacing the ones held in the
     * fields.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val activity = requireActivity()
        val webView = BWebView(activity)
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            setGeolocationEnabled(true)
            // The suffix is appended to the web view's default user agent rather than replacing
            // it.
            userAgentString += ApplicationUtils.getUserAgentSuffix(activity)
        }
        // Links open inside the web view instead of a browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                mOrigin = origin
                mCallback = callback
                // If the permission is already granted, the prompt is answered at once with allow
                // true and retain false, so the web view does not remember the grant and asks
                // again next time.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback?.invoke(origin, true, false)
                } else {
                    // The callback stays in mCallback until the system dialog's result answers it.
                    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), MainActivity.PERMISSIONS_LOCATION_CODE)
                }
            }

            override fun onShowFileChooser(view: WebView?, callback: ValueCallback<Array<Uri>>?, params: FileChooserParams): Boolean {
                // An earlier chooser request that is still open is given null (cancelled) before
                // the new one replaces it, so no page request is left unanswered.
                filePathCallback?.onReceiveValue(null)
                filePathCallback = callback
                // The result goes to the activity, which must forward it with FILE_CHOOSER_CODE;
                // returning true tells the web view that the app shows the chooser itself.
                activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_CODE)
                return true
            }
        }
        toolApi = ToolApi(webView, activity)
        permissionApi = PermissionApi(webView, activity)
        // Every bridge object shares the same web view and activity.
        listOf(FnAdApi(webView, activity), toolApi!!, WxApi(webView, activity), FnDevicesApi(webView, activity),
            LocationApi(webView, activity), MessageApi(webView, activity), CallPhoneApi(webView, activity),
            NavigateApi(webView, activity), permissionApi!!, FlSApi(webView, activity), RealNameAuthApi(webView, activity)
        ).forEach {
            // The JavaScript namespace comes from the class's simple name, so renaming a class
            // changes it: RealNameAuthApi becomes "realNameAuth" and FlSApi becomes "flS".
            webView.addJavascriptObject(it, it.javaClass.simpleName.removeSuffix("Api").replaceFirstChar { c -> c.lowercaseChar() })
        }
        // Replays a URL that loadUrl stored before the view existed.
        url?.let { webView.loadUrl(it) }
        this.webView = webView
        return webView
    }

    /**
     * This static switch applies to every WebView in the process, not only this fragment's.
     */
    fun setWebContentsDebuggingEnabled(enabled: Boolean) {
        WebView.setWebContentsDebuggingEnabled(enabled)
    }

    fun loadUrl(url: String) {
        // The URL is stored even when the view exists, so a view built again later loads the
        // latest URL.
        this.url = url
        webView?.loadUrl(url)
    }

    fun canGoBack(): Boolean = webView?.canGoBack() == true

    fun goBack() {
        webView?.goBack()
    }

    /**
     * Results of what the page started: its file chooser, a QR scan (10001) and a picked image to
     * decode for its QR code (10002); a scan completes ToolApi's handler with the text, or with
     * nothing when cancelled or when no code was found.
     */
    fun onMainActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes other than these three are ignored.
        when (requestCode) {
            FILE_CHOOSER_CODE -> {
                // Only an OK result that carries a Uri yields a one-element array; any other
                // result yields null, which the web view treats as a cancel. The callback is then
                // cleared so the next chooser does not answer it again.
                filePathCallback?.onReceiveValue(data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) })
                filePathCallback = null
            }
            // Only an OK result reads the scanned text; a cancel completes the handler with
            // nothing.
            10001 -> completeScan(if (resultCode == Activity.RESULT_OK) data?.getStringExtra(XQRCode.RESULT_DATA) else null)
            // The picked image is opened and decoded to a bitmap; a non-OK result, a stream that
            // cannot be opened or a failed decode leaves null, and the scan completes with
            // nothing.
            10002 -> completeScan(data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { uri ->
                requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            }?.let { XQRCode.analyzeQRCode(it) })
        }
    }

    /**
     * Does nothing when toolApi or its scanHandle is null.
     */
    private fun completeScan(text: String?) {
        val handler = toolApi?.scanHandle
        if (text == null) handler?.complete() else handler?.complete(text)
    }

    fun onPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == Constants.PERMISSION_REQUEST_CAMERA) {
            // Only the first grant result decides; an empty array, as from a cancelled request,
            // counts as denied.
            permissionApi?.setPermissionStatus(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        }
    }

    companion object {
        /**
         * Kept apart from the scan codes 10001 and 10002, which are handled in the same when.
         */
        private const val FILE_CHOOSER_CODE = 10003

        fun newInstance() = WxWebFragment()
    }
}
