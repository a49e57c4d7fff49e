/*
 * Sets up process-wide state before any activity runs. On Android 9 and later, each process other
 * than the main one gets its own WebView data directory. Then, when the "init" flag in the FNADAPI
 * preferences reads true, the ad SDK and Bugly are started. Every activity started through this
 * Application context also gets FLAG_ACTIVITY_NEW_TASK added.
 */
package com.torvolio.ad

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.webkit.WebView

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.fn.sdk.FnAdSDK
import com.fn.sdk.config.FnConfig
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta

class FnApplication: MultiDexApplication() {
    /**
     * Compared with the running process's name; a process whose name differs gets that name as its
     * WebView data directory suffix.
     */
    private val mainProcessName = "com.torvolio.ad"
    /**
     * Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, so the
     * flag is added before delegating.
     */
    override fun startActivity(intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        super.startActivity(intent)
    }

    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)

        //Android 9适配
        checkWebViewPath(this)

        //初始化SDK
        initFnmobiSDK()
    }

    private fun initFnmobiSDK() {
        // SplashActivity reads the same "init" flag from this preferences file to decide whether
        // to show an ad.
        val share = getSharedPreferences("FNADAPI", MODE_PRIVATE)
        if (share.getBoolean("init", false)) {
            val config = FnConfig.Builder()
                .appId("YOUR_FN_APP_ID")
                .debug(true)
                // 是否使用测试广告位
                .test(BuildConfig.AD_DEBUG)
                .build()
            FnAdSDK.initFnSDK(this, config)
            share.edit().putBoolean("init", true).apply()
            // 初始化bugly
            initBugly()
        }
    }

    /**
     * bugly初始化
     */
    private fun initBugly() {
        // 启动延迟时间(ms)
        Beta.initDelay = 10 * 1000L
        //开启bugly并设置是否开启debug
        Bugly.init(this, "YOUR_BUGLY_APP_ID", true)
    }

    private fun checkWebViewPath(context: Context?) {
        // Android 9 does not allow several processes to share one WebView data directory, so each
        // secondary process uses its own name as the suffix; this has to happen before any WebView
        // is created in that process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(context)
            if (mainProcessName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }

    private fun getProcessName(context: Context?): String {
        val manager = context?.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Returns the name of the entry whose pid matches this process, or an empty string when
        // none matches.
        for (runningAppProcess in manager.runningAppProcesses) {
            if (runningAppProcess.pid == Process.myPid()) {
                return runningAppProcess.processName
            }
        }
        return ""
    }
}
