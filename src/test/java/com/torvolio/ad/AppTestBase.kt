package com.torvolio.ad

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
    /**
     * Valid only after MainActivity is set up: before the fragment is attached the [0] throws.
     */
    val web: BWebView get() = main.supportFragmentManager.fragments.filterIsInstance<WxWebFragment>()[0].view as BWebView

    fun startMain(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Runs what setup posted to the main looper, such as the page load.
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /** Calls the bridge method with data (a JSON object's text, or null) and returns what the page got. */
    fun call(method: String, data: String? = null): List<JSONObject> {
        // With a callback stub name, the bridge answers the page through evaluated JavaScript,
        // which drain reads, not only through the return value.
        val arg = JSONObject().put("_dscbstub", "cb")
        if (data != null) arg.put("data", JSONObject(data))
        // Read here on the test thread, because the fragment manager belongs to the main thread
        // and the posted block runs on the bridge thread.
        val page = web
        Handler(bridge.looper).post { page.call(method, arg.toString()) }
        return drain()
    }

    /** The web view's JavaScript bridge calls the page's methods on a thread of its own, which has a looper. */
    private val bridge = HandlerThread("JavaBridge").apply { start() }

    /**
     * Compared by identity, so an equal reply sent again is still a new String and is counted.
     */
    private var seen: String? = null

    /**
     * Runs the main looper's due tasks and returns each value sent to the page since the last
     * drain (of those sent outside a drain, only the latest is seen).
     */
    fun drain(): List<JSONObject> {
        val looper = shadowOf(Looper.getMainLooper())
        val out = mutableListOf<JSONObject>()
        while (true) {
            val js = shadowOf(web).lastEvaluatedJavascript
            if (js !== seen && js != null) {
                // Keeps the text between the first '(' and the last ')': cb({"data":"x"}) gives
                // {"data":"x"}.
                out += JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')))
                seen = js
            }
            // Lets work that the main thread hands back to the bridge thread finish within the
            // same drain.
            shadowOf(bridge.looper).idle()
            // Only due tasks are run; delayed ones stay queued.
            if (looper.isIdle) return out
            looper.runOneTask()
        }
    }

    /** The view under this one (itself included) that shows the text, or null. */
    fun View.find(text: String): View? = if (this is TextView && this.text == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(text) } }

    /** The values' "data" fields, as text. */
    fun List<JSONObject>.data(): List<String> = map { it.optString("data") }

    /**
     * The proxy properties are JVM-wide; left set, they would refuse ad calls in later tests.
     */
    @After
    fun clearProxy() {
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }
}
