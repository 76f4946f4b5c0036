/*
 * Sets an activity's status bar color on Android 5.0 and later; a private helper darkens colors
 * through HSV.
 */
package com.app.indiavpn.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build

object ColorChange {
    @JvmStatic
    fun darkenStatusBar(activity: Activity, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            window.statusBarColor = color
        }
    }

    private fun darkenColor(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // Scales brightness by 0.8, so a value of 1.0 becomes 0.8 while hue and saturation stay
        // the same.
        hsv[2] = hsv[2] * 0.8f
        return Color.HSVToColor(hsv)
    }
}
