/*
 * Drives the fnAd bridge namespace from end to end. Each test starts MainActivity, runs initAD
 * where the ad methods need it, and reads what the page receives through events, which parses each
 * value's data text and takes its "event" field. Ads appear in the activity's container
 * FrameLayout, in a dialog, or in a started activity. They are dismissed by finding the view
 * showing 关闭 and clicking it, after which drain collects the callbacks the click queued. The init
 * flag lives in the FNADAPI preferences, and with an http proxy set the ad methods send nothing
 * back.
 */
package com.torvolio.ad

import android.Manifest
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.torvolio.ad.advertising.defaultAd.BannerAd.BannerAd
import com.torvolio.ad.ui.VideoActivity
import java.lang.reflect.Modifier
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class FnAdApiTest : AppTestBase() {
    /**
     * Looked up on each use, so it always reads the container of the current main.
     */
    private val container: FrameLayout get() = main.findViewById(R.id.container)

    /**
     * Each value's data text is itself JSON. A value with no "event" key maps to an empty string,
     * because that is optString's default.
     */
    private fun events(values: List<JSONObject>) = values.data().map { JSONObject(it).optString("event") }

    @Test
    fun adCallsFailUntilInitAdRunsOnce() {
        startMain()
        // Before init, the banner call answers onError with code -1. last() takes the final value
        // in case more than one was sent.
        val banner = JSONObject(call("fnAd.onShowBannerAD", "{}").data().last())
        assertEquals("onError", banner.getString("event"))
        assertEquals(-1, banner.getInt("code"))
        assertTrue(call("fnAd.showInterstitialAd").data().last().contains("onError(type:not initialised,code:-1"))

        assertEquals(listOf("init success"), call("fnAd.initAD").data())
        assertTrue(main.getSharedPreferences("FNADAPI", Context.MODE_PRIVATE).getBoolean("init", false))
        // The first initAD asks for permissions with request code 1024. A second initAD answers
        // the same text but asks for nothing, so lastRequestedPermission remains the very same
        // object.
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(1024, asked.requestCode)
        assertEquals(listOf("init success"), call("fnAd.initAD").data())
        assertSame(asked, shadowOf(main).lastRequestedPermission)
        assertEquals("onLoaded", events(call("fnAd.onShowBannerAD", "{}")).last())
    }

    @Test
    fun requestPermissionAndFinish() {
        startMain()
        assertEquals(listOf("ok"), call("fnAd.requestPermission").data())
        assertEquals(1024, shadowOf(main).lastRequestedPermission.requestCode)
        // Background location is asked for only once fine location is granted.
        assertFalse(Manifest.permission.ACCESS_BACKGROUND_LOCATION in shadowOf(main).lastRequestedPermission.requestedPermissions)
        // Once fine location is granted, the next requestPermission includes the background
        // location permission.
        shadowOf(main).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        call("fnAd.requestPermission")
        assertTrue(Manifest.permission.ACCESS_BACKGROUND_LOCATION in shadowOf(main).lastRequestedPermission.requestedPermissions)
        call("fnAd.finish")
        assertTrue(main.isFinishing)
    }

    @Test
    fun bannerTakesItsPositionAndMarginsAndCloses() {
        startMain()
        call("fnAd.initAD")
        assertEquals(listOf("onLoaded"), events(call("fnAd.onShowBannerAD", """{"position":"top","margins":[10,20]}""")))
        // The banner is the container's newest child, so it is read from the last index.
        val banner = container.getChildAt(container.childCount - 1) as RelativeLayout
        val params = banner.layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.TOP, params.gravity)
        // The margins [10,20] fill left and top, while right and bottom stay 0.
        assertEquals(listOf(10, 20, 0, 0), listOf(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin))
        // The banner singleton keeps no activity or view once the ad is requested.
        val kept = BannerAd::class.java.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
            .map { it.isAccessible = true; it.get(BannerAd.getInstance()) }
        // Reflection reads every instance field of the singleton, and the check holds only if none
        // of them is an Activity or a View.
        assertTrue(kept.none { it is Activity || it is View })
        banner.find("关闭")!!.performClick()
        // The close runs through the main looper, so drain is needed before onClosed is seen. The
        // banner layout is emptied but stays in the container.
        assertEquals(listOf("onClosed"), events(drain()))
        assertEquals(0, banner.childCount)

        // With no position given, the banner is placed with bottom gravity.
        call("fnAd.loadBannerAd", "{}")
        val bottom = container.getChildAt(container.childCount - 1).layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.BOTTOM, bottom.gravity)
    }

    @Test
    fun interstitialOpensAndCloses() {
        startMain()
        call("fnAd.initAD")
        // A single call sends onLoad and then onLoaded, and the ad shows as a dialog rather than
        // in the container.
        assertEquals(listOf("onLoad", "onLoaded"), events(call("fnAd.onShowInterstitialAD")))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.window!!.decorView.find("关闭")!!.performClick()
        assertEquals(listOf("onClosed"), events(drain()))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun rewardVideoRewardsWhenClosed() {
        startMain()
        call("fnAd.initAD")
        assertEquals(listOf("onLoad", "onLoaded"), events(call("fnAd.onShowRewardVideoAD", """{"userId":"u1","extraInfo":"t1"}""")))
        ShadowDialog.getLatestDialog().window!!.decorView.find("关闭")!!.performClick()
        // The reward is sent only when the ad is closed, and it arrives before onClosed.
        assertEquals(listOf("onReward", "onClosed"), events(drain()))
    }

    @Test
    fun loadOnlyRewardVideoWaitsForShowOnly() {
        startMain()
        call("fnAd.initAD")
        val before = ShadowDialog.getLatestDialog()
        // Loading alone sends onLoaded and opens no dialog, so the latest dialog is still the one
        // recorded before the call.
        assertEquals(listOf("onLoaded"), events(call("fnAd.loadOnlyRewardVideoAd")))
        assertEquals(before, ShadowDialog.getLatestDialog())
        // This is called straight on the web view with no callback stub, so its reply is not read.
        // The drain that follows runs the queued work that shows the dialog.
        web.call("fnAd.showOnlyRewardVideoAd", "{}")
        drain()
        ShadowDialog.getLatestDialog().window!!.decorView.find("关闭")!!.performClick()
        assertEquals(listOf("onReward", "onClosed"), events(drain()))
    }

    @Test
    fun drawRewardAdReportsTheVideoScreensEvents() {
        startMain()
        call("fnAd.initAD")
        call("fnAd.showDrawRewardAd", """{"userId":"u1","extraInfo":"t1"}""")
        // The draw reward ad starts VideoActivity with userId as an extra. The test builds that
        // activity from the intent itself, and onLoaded reaches the page only after it is set up.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals("u1", intent.getStringExtra("userId"))
        val video = Robolectric.buildActivity(VideoActivity::class.java, intent).setup()
        assertEquals(listOf("onLoaded"), events(drain()))
        video.get().findViewById<FrameLayout>(R.id.container).find("完成")!!.performClick()
        assertEquals(listOf("onReward"), events(drain()))
        video.get().finish()
        // onClosed comes from the video screen's teardown, so the controller is taken through
        // pause, stop and destroy before draining.
        video.pause().stop().destroy()
        assertEquals(listOf("onClosed"), events(drain()))
    }

    @Test
    fun flowAndSplashOpenTheirScreens() {
        startMain()
        // showFlowAD answers at once with a fixed onAdLoaded object and starts FlowActivity, with
        // no initAD run in this test.
        assertEquals("""{"onAdLoaded":"onAdLoaded"}""", call("fnAd.showFlowAD").data()[0])
        assertEquals(FlowActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        call("fnAd.showSplashAD")
        assertEquals(SplashActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun adCallsAreRefusedBehindAProxy() {
        startMain()
        call("fnAd.initAD")
        // The base class's @After clears these properties, so the proxy does not carry into later
        // tests.
        System.setProperty("http.proxyHost", "localhost")
        System.setProperty("http.proxyPort", "8888")
        val childCount = container.childCount
        assertEquals(emptyList<String>(), call("fnAd.onShowBannerAD", "{}").data())
        // Behind the proxy, the banner adds no child and nothing is sent to the page, while a
        // dialog is left showing.
        assertEquals(childCount, container.childCount)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(emptyList<String>(), call("fnAd.showRewardVideoAd").data())
    }
}
