/*
 * Tests the screens outside the bridge: the splash and its ad timeout, MainActivity's back key and
 * web chrome hooks, and the flow and draw ad screens. The init flag in the FNADAPI preferences
 * decides whether the splash waits for an ad or moves straight on. For that reason saveInit writes
 * the flag before the splash is built, and app.onCreate is rerun when the SDK must start from it.
 * Time moves on only through idle or idleFor on the main looper, so timeouts fire only when a test
 * advances it.
 */
package com.torvolio.ad

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.view.KeyEvent
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvolio.ad.ui.DrawActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class ScreensTest : AppTestBase() {
    /**
     * The cast to FnApplication lets the test call onCreate again after the flag is saved.
     */
    private val app get() = RuntimeEnvironment.getApplication() as FnApplication

    /**
     * commit writes synchronously, so the flag is in place before the next screen reads it.
     */
    private fun saveInit() = app.getSharedPreferences("FNADAPI", Context.MODE_PRIVATE).edit().putBoolean("init", true).commit()

    @Test
    fun splashGoesStraightToMainBeforeInit() {
        // With no flag saved, the splash starts MainActivity and finishes itself during setup.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun savedInitStartsTheSdkAtAppStartAndSplashShowsItsAd() {
        saveInit()
        // Rerunning onCreate starts the SDK now that init is saved. After the looper idles, the
        // splash's container holds an ad with a 关闭 view.
        app.onCreate()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val ad = splash.findViewById<FrameLayout>(R.id.container).find("关闭")!!
        // While the ad shows, MainActivity is not started; clicking the close view is what moves
        // on.
        assertEquals(null, shadowOf(splash).nextStartedActivity)
        ad.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun splashMovesOnAfterEightSecondsWhenTheAdFails() {
        saveInit()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // At 7 seconds nothing has started, and after 2 more seconds, past the eight-second
        // timeout, MainActivity has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        assertEquals(null, shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // An ad closed after the timeout opens no second main screen.
        splash.onAdClosed()
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun splashLeftBeforeTheTimeoutOpensNothing() {
        saveInit()
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        controller.get().finish()
        // The splash is finished and destroyed before the timeout, and idling past nine seconds
        // afterwards shows that the pending timeout starts nothing.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertEquals(null, shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun mainLoadsThePageAndBackGoesBackThenToastsThenLeaves() {
        startMain()
        assertEquals("https://app.example/h5/", shadowOf(web).lastLoadedUrl)
        // While the web view can go back, the back key goes back in it. Without history, the first
        // back only shows a toast, and a second back moves the task to the back.
        shadowOf(web).setCanGoBack(true)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        assertEquals(1, shadowOf(web).goBackInvocations)
        shadowOf(web).setCanGoBack(false)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        assertEquals(main.getString(R.string.back_to_home), ShadowToast.getTextOfLatestToast())
        assertFalse(shadowOf(main).isTaskMovedToBack)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        assertTrue(shadowOf(main).isTaskMovedToBack)
    }

    @Test
    fun geolocationPromptIsAnsweredAfterThePermission() {
        startMain()
        val answers = mutableListOf<String?>()
        val callback = GeolocationPermissions.Callback { origin, allow, _ -> if (allow) answers += origin }
        // Without the location permission, the prompt requests it and holds the callback. The
        // origin is allowed only when the grant arrives through onRequestPermissionsResult with
        // the same request code.
        shadowOf(web).webChromeClient.onGeolocationPermissionsShowPrompt("https://app.example", callback)
        assertEquals(MainActivity.PERMISSIONS_LOCATION_CODE, shadowOf(main).lastRequestedPermission.requestCode)
        assertEquals(emptyList<String>(), answers)
        main.onRequestPermissionsResult(MainActivity.PERMISSIONS_LOCATION_CODE,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("https://app.example"), answers)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // With the permission already granted, a new prompt is answered at once.
        shadowOf(web).webChromeClient.onGeolocationPermissionsShowPrompt("https://other.example", callback)
        assertEquals(listOf("https://app.example", "https://other.example"), answers)
    }

    @Test
    fun aFilePickedForThePageGoesBackToIt() {
        startMain()
        var picked: Array<Uri>? = null
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // The chooser intent is started for a result. The returned data's Uri is handed to the
        // page's callback as a one-element array.
        shadowOf(web).webChromeClient.onShowFileChooser(web, { picked = it }, params)
        val chooser = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        assertEquals(listOf(Uri.parse("content://media/1")), picked!!.toList())
    }

    @Test
    fun flowScreenMixesAdsIntoTheListAndDropsAClosedOne() {
        startMain()
        call("fnAd.initAD")
        call("fnAd.showFlowAD")
        val flow = Robolectric.buildActivity(FlowActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = flow.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter reports 23 items with ads mixed into the list, and clicking 关闭 on one ad
        // removes it, leaving 22.
        assertEquals(23, list.adapter!!.itemCount)
        // Measuring with a 0 spec is unspecified, and the 20000-pixel height lets the list bind
        // enough rows for a 关闭 view to exist.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 20000)
        list.find("关闭")!!.performClick()
        assertEquals(22, list.adapter!!.itemCount)
    }

    @Test
    fun drawScreenShowsTheLoadError() {
        val draw = Robolectric.buildActivity(DrawActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // No initAD has run in this test, and the info text starts with onError -1.
        assertTrue(draw.findViewById<TextView>(R.id.tv_info).text.startsWith("onError -1"))
    }
}
