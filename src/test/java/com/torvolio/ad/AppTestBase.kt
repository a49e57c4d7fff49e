package com.torvolio.ad

import android.os.Looper
import com.torvolio.ad.util.BWebView
import org.json.JSONObject
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts MainActivity as the app does and calls its bridge as the page does: through the web view's
 * JavaScript entry with "namespace.method" and a JSON argument, reading what comes back to the page.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var controller: ActivityController<MainActivity>
    val main: MainActivity get() = controller.get()
    val web: BWebView get() = main.supportFragmentManager.fragments[0].view as BWebView

    fun startMain(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /** Calls the bridge method with data (a JSON object's text, or null) and returns what the page got. */
    fun call(method: String, data: String? = null): List<JSONObject> {
        val arg = JSONObject().put("_dscbstub", "cb")
        if (data != null) arg.put("data", JSONObject(data))
        web.call(method, arg.toString())
        return drain()
    }

    /** Runs the main looper's due tasks and returns each value sent to the page meanwhile. */
    fun drain(): List<JSONObject> {
        val looper = shadowOf(Looper.getMainLooper())
        val out = mutableListOf<JSONObject>()
        var last = shadowOf(web).lastEvaluatedJavascript
        while (!looper.isIdle) {
            looper.runOneTask()
            val js = shadowOf(web).lastEvaluatedJavascript
            if (js !== last && js != null) {
                out += JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')))
                last = js
            }
        }
        return out
    }

    /** The values' "data" fields, as text. */
    fun List<JSONObject>.data(): List<String> = map { it.optString("data") }

    @After
    fun clearProxy() {
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }
}
