/*
 * Hosts the H5 page in a WxWebFragment placed in the container view and routes platform callbacks
 * to it. A back press first moves back through the web history. When the web view cannot go back,
 * a first press shows a toast, and a second press within the configured interval moves the task to
 * the background instead of finishing it. Activity results and permission results are forwarded to
 * the fragment, and a result for PERMISSIONS_LOCATION_CODE also answers the page's pending
 * geolocation prompt.
 */
package com.torvolio.ad

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.GeolocationPermissions
import android.widget.Toast

import com.torvolio.ad.base.BaseActivity
import com.torvolio.ad.config.Constants
import com.torvolio.ad.databinding.ActivityMainBinding
import com.gyf.immersionbar.ImmersionBar

class MainActivity: BaseActivity<ActivityMainBinding>() {

    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always exceed the interval.
     */
    private var mLastBackPressedTime: Long = 0
    /**
     * Assigned in initData; onKeyDown, onActivityResult and onRequestPermissionsResult all read
     * it, so they rely on initData having run first.
     */
    private lateinit var mWebFragment: WxWebFragment

    private val webUrl = "https://app.example/h5/"

    override fun getViewBinding(): ActivityMainBinding =
        ActivityMainBinding.inflate(layoutInflater)

    override fun initData(savedInstanceState: Bundle?) {
        setStatusBar()

        mWebFragment = WxWebFragment.newInstance()
        // The fragment is configured and given its URL before the transaction attaches it.
        mWebFragment.setWebContentsDebuggingEnabled(false)
        mWebFragment.loadUrl(webUrl)
        // commitAllowingStateLoss lets the replace go through even after state has been saved; the
        // cost is that this transaction is not restored with that state.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, mWebFragment)
            .commitAllowingStateLoss()
    }


    // 配置状态栏
    private fun setStatusBar(){
        ImmersionBar.with(this, false).apply {
            statusBarColor(R.color.white)
            autoStatusBarDarkModeEnable(true, 0.2f)
            fitsSystemWindows(true)
        }.init()
    }
    /**
     * 捕捉返回键：
     * 1. 若WebView可以返回，则执行WebView返回
     * 2. 否则两次按键间隔不超过2秒时将应用退到后台
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //表示按返回键
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mWebFragment.canGoBack()) {
                mWebFragment.goBack()
            } else {
                val curTime = System.currentTimeMillis()
                //如果两次按键时间间隔大于2秒，则不退出
                if (curTime - mLastBackPressedTime > Constants.MAX_PRESS_BACK_INTERVAL) {
                    Toast.makeText(this, getString(R.string.back_to_home), Toast.LENGTH_SHORT).show()
                    mLastBackPressedTime = curTime
                } else {
                    // moveTaskToBack keeps the activity alive in the background rather than
                    // finishing it.
                    moveTaskToBack(true)
                }
            }
            // Returning true consumes every back press, so the default finish never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
         mWebFragment.onMainActivityResult(requestCode, resultCode, data)
    }

    /**
     *   2048为定位权限的requestCode
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONS_LOCATION_CODE) {
            // The fragment keeps the callback and origin of the page's geolocation prompt. The
            // invoke call grants that origin with retain set to false, so the WebView does not
            // remember the grant for later prompts.
            val mCallback: GeolocationPermissions.Callback? = mWebFragment.mCallback
            val mOrigin: String? = mWebFragment.mOrigin
            if (mCallback != null && mOrigin != null)
                mCallback.invoke(mOrigin, true, false)
        }
        // 权限回调
        mWebFragment.onPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        /**
         * Request code checked in onRequestPermissionsResult to recognise the location permission
         * result.
         */
        const val PERMISSIONS_LOCATION_CODE = 2048
    }


}
