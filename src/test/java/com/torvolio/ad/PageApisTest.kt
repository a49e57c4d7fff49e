/*
 * Covers the page-facing bridge methods other than ads: toast, phone call and dial, map
 * navigation, camera permission, and the flS namespace. Results are read either from the values
 * call collects, or from the JSON text that web.call returns directly, whose "code" these tests
 * expect to be 0. Started activities, popup windows and toasts are read from their Robolectric
 * shadows.
 */
package com.torvolio.ad

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import com.torvolio.ad.util.MapUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PageApisTest : AppTestBase() {
    @Test
    fun toastShowsThePagesText() {
        startMain()
        // Called directly on the web view, the reply comes back as the return value. The drain
        // that follows runs the queued toast.
        assertEquals(0, JSONObject(web.call("message.Toast", """{"data":{"content":"hi"}}""")).getInt("code"))
        drain()
        assertTrue(ShadowToast.getLatestToast().view!!.find("hi") != null)
    }

    @Test
    fun callAndDialStartThePhoneAndRefuseABadNumber() {
        startMain()
        // The number is trimmed before use, so the started intent carries the tel: URI without the
        // surrounding spaces.
        assertTrue(call("callPhone.call", """{"tel":" 13800138000 "}""")[0].getBoolean("complete"))
        val call = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals(Uri.parse("tel:13800138000"), call.data)
        // A number that fails the check gets a msg inside data, and no activity is started.
        assertEquals("号码不对!", call("callPhone.call", """{"tel":"12345"}""")[0].getJSONObject("data").getString("msg"))
        assertNull(shadowOf(main).nextStartedActivity)
        call("callPhone.dial", """{"tel":"10010"}""")
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).nextStartedActivity.action)

        // An empty number is refused in the same way as a short one.
        assertEquals("号码不对!", call("callPhone.dial", """{"tel":""}""")[0].getJSONObject("data").getString("msg"))
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun navigateOffersTheMapAppsAndChecksItsInput() {
        startMain()
        // With no arguments the code is 0, and with only the longitude given it is 1.
        assertEquals(0, call("navigate.navigate")[0].getJSONObject("data").getInt("code"))
        assertEquals(1, call("navigate.navigate", """{"endlongitude":"121.4"}""")[0].getJSONObject("data").getInt("code"))

        // With both coordinates the call opens a popup sheet. Choosing the map app that is not
        // installed shows a toast and dismisses the sheet.
        call("navigate.navigate", """{"endlongitude":"121.4","endlatitude":"31.2","locationName":"Bund"}""")
        val sheet = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        sheet.contentView.findViewById<View>(R.id.btn_gaode).performClick()
        assertEquals("尚未安装高德地图", ShadowToast.getTextOfLatestToast())
        assertFalse(sheet.isShowing)

        // Once the shadow package manager lists the package, the same button starts an intent
        // aimed at that package.
        shadowOf(main.packageManager).installPackage(PackageInfo().apply { packageName = MapUtil.PN_GAODE_MAP })
        call("navigate.navigate", """{"endlongitude":"121.4","endlatitude":"31.2","locationName":"Bund"}""")
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.btn_gaode).performClick()
        assertEquals(MapUtil.PN_GAODE_MAP, shadowOf(main).nextStartedActivity.getPackage())
    }

    @Test
    fun mapIntentsCarryTheDestination() {
        startMain()
        MapUtil.openGaoDeNavi(main, 0.0, 0.0, null, 31.2, 121.4, "Bund")
        val gaode = shadowOf(main).nextStartedActivity
        assertEquals(MapUtil.PN_GAODE_MAP, gaode.getPackage())
        // The destination goes into the URI as dlat and dlon in latitude, longitude order, with
        // the name as dname.
        assertEquals("amapuri://route/plan?&dlat=31.2&dlon=121.4&dname=Bund&dev=0&t=0", gaode.dataString)
        // Baidu takes BD-09 latitude, longitude: the conversion from GCJ-02 is undone by bdToGaoDe.
        MapUtil.openBaiDuNavi(main, 0.0, 0.0, null, 31.2, 121.4, "Bund")
        val latlng = Regex("latlng:([0-9.]+),([0-9.]+)").find(shadowOf(main).nextStartedActivity.dataString!!)!!.groupValues
        // Feeding the sent coordinates back through bdToGaoDe must return the input within 1e-5.
        // bdToGaoDe returns longitude first, then latitude.
        val back = MapUtil.bdToGaoDe(latlng[1].toDouble(), latlng[2].toDouble())
        assertEquals(121.4, back[0], 1e-5)
        assertEquals(31.2, back[1], 1e-5)
    }

    @Test
    fun cameraPermissionIsReportedBack() {
        startMain()
        call("permission.requestCamera")
        // The camera request uses request code 3007. The result is delivered by hand, and a denial
        // reaches the page as code 400 text.
        assertEquals(3007, shadowOf(main).lastRequestedPermission.requestCode)
        main.onRequestPermissionsResult(3007, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("""{"code":"400","message":"用户拒绝"}""", drain().data()[0])

        // Once the camera permission is granted, requestCamera answers 200 within the same call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        assertEquals("""{"code":"200","message":"用户允许"}""", call("permission.requestCamera").data()[0])
    }

    @Test
    fun flsLoadReachesItsSdkWhichAnswersNothing() {
        startMain()
        // flS.load sends nothing back to the page, yet calling it directly still returns code 0.
        assertEquals(emptyList<JSONObject>(), call("flS.load", """{"userId":"u1"}"""))
        assertEquals(0, JSONObject(web.call("flS.load", """{"data":{"userId":"u1"}}""")).getInt("code"))
    }
}
