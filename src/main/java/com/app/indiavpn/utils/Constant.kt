/*
 * Holds fixed string keys for ad settings and the name of the preferences file that
 * MySharedPreferencesData opens for every read and write.
 */
package com.app.indiavpn.utils

class Constant {
    companion object {
        const val KEY_ADS_TYPE = "custom_google"
        const val KEY_ADS_SHOW_STATUS = "show_status"
        const val KEY_ADS_PLAN_ID = "plan_id_google"
        const val KEY_ADS_IMAGE = "google_image"
        const val KEY_ADS_UPPER_TEXT = "UpperText_android"
        const val KEY_ADS_CLOSE_COLOR = "close_button_color"
        const val KEY_ADS_CENTER_TEXT = "MiddleText_android"
        const val KEY_ADS_BG_COLOR = "bg_color"
        const val KEY_ADS_BOTTOM_TEXT = "BottomText_android"

        /**
         * Changing this name points every stored value at a new, empty file.
         */
        const val PREFS_NAME = "OnlyVPN"
    }
}
