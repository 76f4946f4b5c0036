/*
 * Sets an activity's pending enter and exit transition to a slide-up, slide-left or slide-right
 * pair. Call one right after startActivity or finish, which overridePendingTransition requires.
 */
package com.app.indiavpn.utils

import android.app.Activity
import com.app.indiavpn.R

object AnimTransaction {
    @JvmStatic
    fun animateSlideUp(activity: Activity) {
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
    }

    @JvmStatic
    fun animateSlideLeft(activity: Activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    @JvmStatic
    fun animateSlideRight(activity: Activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }
}
