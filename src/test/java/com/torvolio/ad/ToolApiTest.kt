/*
 * Robolectric tests of the page-facing tool.* bridge calls on the started main activity. Each test
 * starts main, invokes a method by name with JSON arguments through call, and reads immediate
 * replies with data() or replies that arrive later with drain(). Outside results are supplied
 * through Robolectric shadows: activity results are fed back with receiveResult, popups are found
 * through the application shadow, and package manager entries are added by hand.
 */
package com.torvolio.ad

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.xuexiang.xqrcode.CaptureActivity
import com.xuexiang.xqrcode.XQRCode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Native graphics makes Bitmap pixels and PNG encoding real, which the saved-file length check and
 * the QR decode from a file both need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ToolApiTest : AppTestBase() {
    private val redPixel = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"

    @Test
    fun saveImageBase64SavesThePictureAndRefusesBadData() {
        startMain()
        val saved = call("tool.saveImageBase64", """{"image":"data:image/png;base64,$redPixel"}""").data().map(::JSONObject)
        // A good image yields exactly two events, onBegin then onSuccess, and the second carries
        // the path of a written, non-empty file.
        assertEquals(listOf("onBegin", "onSuccess"), saved.map { it.getString("event") })
        assertTrue(File(saved[1].getString("path")).length() > 0)

        // A payload without the data:image prefix still gets onBegin, then onError instead of
        // onSuccess.
        val bad = call("tool.saveImageBase64", """{"image":"bm90IGFuIGltYWdl"}""").data().map(::JSONObject)
        assertEquals(listOf("onBegin", "onError"), bad.map { it.getString("event") })
    }

    @Test
    fun getMacAndGetDeviceIdAnswer() {
        startMain()
        // The MAC must be six lowercase hex pairs joined by colons, such as 0a:1b:2c:3d:4e:5f;
        // uppercase digits or dashes would fail.
        assertTrue(JSONObject(call("tool.getMac").data()[0]).getString("mac").matches(Regex("([0-9a-f]{2}:){5}[0-9a-f]{2}")))
        // The OAID service answers "not supported" here, so the id is the stored local UUID.
        val id = JSONObject(call("tool.getDeviceId").data()[0]).getString("device_id")
        assertEquals(main.getSharedPreferences("FNADAPI", Context.MODE_PRIVATE).getString("uuId", null), id)
    }

    @Test
    fun qrScanHandsTheScannedTextToThePageAndNothingWhenCancelled() {
        startMain()
        call("tool.qrScan")
        // Popping the started-for-result record gives the intent whose result is fed back below,
        // and it must target the library's CaptureActivity.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, started.intent.component!!.className)
        // The scanned text travels in the RESULT_DATA extra and arrives later as the only reply.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(XQRCode.RESULT_DATA, "hello"))
        assertEquals(listOf("hello"), drain().data())

        call("tool.qrScan")
        // A cancelled scan with no result intent still ends the call, with one reply that has null
        // data and complete true.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        val cancelled = drain()
        assertTrue(cancelled[0].isNull("data") && cancelled[0].getBoolean("complete"))
    }

    @Test
    fun qrScanChooserDecodesAPickedImage() {
        startMain()
        // Robolectric's package manager knows no gallery, so a resolver is registered to give the
        // image pick intent an activity.
        val pick = Intent(Intent.ACTION_PICK).setType("image/*")
        shadowOf(main.packageManager).addResolveInfoForIntent(pick,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "Pick" } })
        call("tool.qrScanChooser")
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // Tapping the scan entry must close the popup and start the picker for a result.
        popup.contentView.findViewById<View>(R.id.ch_scan).performClick()
        assertFalse(popup.isShowing)
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(10002, started.requestCode)

        // Builds a 200 by 200 QR image of pay:42, with each set matrix cell black and the rest
        // white, and writes it as PNG to the cache directory.
        val matrix = QRCodeWriter().encode("pay:42", BarcodeFormat.QR_CODE, 200, 200)
        val image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        for (x in 0 until 200) for (y in 0 until 200) image.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        val file = File(main.cacheDir, "qr.png").apply { outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // The picked file comes back as a file URI, and its decoded text must be the page's only
        // reply.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertEquals(listOf("pay:42"), drain().data())

        call("tool.qrScanChooser")
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.btn_cancel).performClick()
        // Cancelling the chooser starts no activity.
        assertNull(shadowOf(main).nextStartedActivityForResult)
    }

    @Test
    fun versionsAnswerFromThePackage() {
        startMain()
        // The JSON string must match exactly, including the key order versionCode then
        // versionName.
        assertEquals("""{"versionCode":1,"versionName":"1.0"}""", call("tool.getVersion").data()[0])
        val app = JSONObject(call("tool.getAppVersion").data()[0])
        // Here code is the string 200, not the versionCode 1 that getVersion reports.
        assertEquals("200", app.getString("code"))
        assertEquals("1.0", app.getString("versionName"))
    }

    @Test
    fun openUrlAndStartAppOpenTheLink() {
        startMain()
        call("tool.openUrl", """{"url":"https://app.example/page"}""")
        assertEquals(Uri.parse("https://app.example/page"), shadowOf(main).nextStartedActivity.data)
        call("tool.openUrl", """{"url":""}""")
        assertNull(shadowOf(main).nextStartedActivity)

        val done = call("tool.startApp", """{"scheme":"other://open"}""")
        assertTrue(done[0].getBoolean("complete"))
        assertEquals(Uri.parse("other://open"), shadowOf(main).nextStartedActivity.data)
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertFalse(call("tool.startApp", """{"scheme":"none://open"}""")[0].getBoolean("complete"))
    }

    @Test
    fun saveInfoAndReadInfoKeepValuesAndRefuseEmptyKeys() {
        startMain()
        assertEquals("""{"code":"1","name":"保存成功"}""", call("tool.SaveInfo", """{"key":"token","value":"abc"}""").data()[0])
        assertEquals("""{"code":"1","name":"abc"}""", call("tool.ReadInfo", """{"key":"token"}""").data()[0])
        // A key of a single space is refused with code 0.
        assertEquals("0", JSONObject(call("tool.SaveInfo", """{"key":" ","value":"abc"}""").data()[0]).getString("code"))
        // ReadInfo treats the text null as an empty key.
        assertEquals("""{"code":"0","name":"key不能为空"}""", call("tool.ReadInfo", """{"key":"null"}""").data()[0])
    }

    @Test
    fun proxyCheckTellsWhetherASystemProxyIsSet() {
        startMain()
        // With no proxy system properties the code is 0; setting http.proxyHost and http.proxyPort
        // switches it to 1.
        assertEquals(0, JSONObject(call("tool.proxyCheck").data()[0]).getInt("code"))
        System.setProperty("http.proxyHost", "localhost")
        System.setProperty("http.proxyPort", "8888")
        assertEquals(1, JSONObject(call("tool.proxyCheck").data()[0]).getInt("code"))
    }

    @Test
    fun checkPackageTellsInstalledApps() {
        startMain()
        assertEquals("""{"installed":true}""", call("tool.checkPackage", """{"package":"com.torvolio.ad"}""").data()[0])
        assertEquals("""{"installed":false}""", call("tool.checkPackage", """{"package":"com.absent.app"}""").data()[0])
    }

    @Test
    fun setStatusBarColorColoursTheBarAndRefusesAnEmptyColour() {
        startMain()
        assertEquals(1, JSONObject(call("tool.setStatusBarColor", """{"color":"#FF0000","isBlack":true}""").data()[0]).getInt("code"))
        assertEquals(Color.RED, main.window.statusBarColor)
        // An empty colour and #12, which has too few digits for #RRGGBB, both answer code 0 and
        // leave the bar red from the first call.
        assertEquals(0, JSONObject(call("tool.setStatusBarColor", """{"color":""}""").data()[0]).getInt("code"))
        assertEquals(0, JSONObject(call("tool.setStatusBarColor", """{"color":"#12"}""").data()[0]).getInt("code"))
        assertEquals(Color.RED, main.window.statusBarColor)
    }

    @Test
    fun getClipContentReadsTheClipboard() {
        startMain()
        // With nothing on the clipboard the code is the string 400; once a plain-text clip is set,
        // its text comes back in content.
        assertEquals("400", JSONObject(call("tool.getClipContent").data()[0]).getString("code"))
        (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("t", "copied"))
        assertEquals("copied", JSONObject(call("tool.getClipContent").data()[0]).getString("content"))
    }
}
