/*
 * Drives a cold start the way the launcher does. It resolves the package's launch intent, checks
 * that it targets SplashActivity and builds that screen. The intent the splash then started is fed
 * into a MainActivity controller kept in the base class's controller field, so main and web
 * resolve to that screen. After the main looper idles, it checks the URL loaded into the web view,
 * prints the view tree through describe, and draws the window at 1080×1920 into a PNG.
 */
package com.torvolio.ad

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): launches the app as the launcher does, follows the splash to MainActivity,
 * prints what is on screen and saves it as target/app-start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : AppTestBase() {
    @Test
    fun startsFromTheLauncherIntoThePage() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Setting controller here instead of calling startMain builds the MainActivity that the
        // splash actually asked for, and the base's main and web getters then read from it.
        controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://app.example/h5/", shadowOf(web).lastLoadedUrl)

        val screen = main.window.decorView
        println(describe(screen, ""))
        // The decor view is measured and laid out by hand at an exact 1080×1920 before draw.
        // Without this the views keep zero size and the picture is blank.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        screen.layout(0, 0, 1080, 1920)
        val picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        File("target/app-start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun describe(view: View, indent: String): String = buildString {
        append(indent).append(view.javaClass.simpleName)
        if (view.id != View.NO_ID) append(" #").append(view.resources.getResourceEntryName(view.id))
        if (view is TextView) append(" \"").append(view.text).append('"')
        if (view is WebView) append(" url=").append(shadowOf(view).lastLoadedUrl)
        // Each child is described one level deeper with two more spaces of indent, so the printed
        // tree reads as an outline.
        if (view is ViewGroup) for (i in 0 until view.childCount) append('\n').append(describe(view.getChildAt(i), "$indent  "))
    }
}
