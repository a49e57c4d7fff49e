/*
 * Converts dp to whole pixels, rounding half up: 10.3 dp at density 2 gives 21.
 */
package com.torvolio.ad.ext

import android.content.Context
import android.content.Intent

fun Context.dp2px(dipValue: Float): Int {
    val scale = resources.displayMetrics.density
    return (dipValue * scale + 0.5f).toInt()
}

fun Context.startActivity(intent: Intent) {
    startActivity(intent)
}
