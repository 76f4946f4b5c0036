/*
 * Persists app state in one private SharedPreferences file named by Constant.PREFS_NAME: string
 * values such as countriesList, ad data and the chosen server's details, plus the user type and a
 * rating counter. Each property opens that file on every access instead of holding it, and each
 * getter supplies a default when the key is absent. Setters write through apply(), so the new
 * value is readable at once from memory while the disk write finishes in the background.
 * RatingDialog reads and writes ratingPopupTime through this class, and clearAllSharedData resets
 * every key to its default.
 */
package com.app.indiavpn.utils

import android.content.Context

/**
 * Keeps only the Context it is given; any Context of the app works, since getSharedPreferences
 * returns the same app-wide file for the same name.
 */
class MySharedPreferencesData(internal var mContext: Context) {

    /**
     * Returns an empty string, not null, when nothing was stored, so callers cannot tell an unset
     * key from a stored empty string.
     */
    var countriesList: String?
        get() {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            return prefs.getString("countriesList", "")
        }
        set(countriesList) {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            val editor = prefs.edit()
            // Passing null here removes the key, so the next read falls back to the empty-string
            // default.
            editor.putString("countriesList", countriesList)
            // apply() updates memory at once and writes to disk later; unlike commit(), it reports
            // no failure.
            editor.apply()
        }

    var bannerAdsData: String?
        get() {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            // The ad-data properties store whatever string the caller passes; nothing here parses
            // or checks it.
            return prefs.getString("bannerAdsData", "")
        }
        set(bannerAdsData) {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            val editor = prefs.edit()
            editor.putString("bannerAdsData", bannerAdsData)
            editor.apply()
        }

    var appOpenAdsData: String?
        get() {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            return prefs.getString("appOpenAdsData", "")
        }
        set(appOpenAdsData) {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            val editor = prefs.edit()
            editor.putString("appOpenAdsData", appOpenAdsData)
            editor.apply()
        }

    var connectAdsData: String?
        get() {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            return prefs.getString("connectAdsData", "")
        }
        set(connectAdsData) {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            val editor = prefs.edit()
            editor.putString("connectAdsData", connectAdsData)
            editor.apply()
        }

    var disconnectAdsData: String?
        get() {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            return prefs.getString("disconnectAdsData", "")
        }
        set(disconnectAdsData) {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            val editor = prefs.edit()
            editor.putString("disconnectAdsData", disconnectAdsData)
            editor.apply()
        }

    /**
     * Defaults to "free" rather than an empty string, so a fresh install or a cleared file reads
     * as free.
     */
    var userType: String?
        get() {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            return prefs.getString("userType", "free")
        }
        set(userType) {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            val editor = prefs.edit()
            editor.putString("userType", userType)
            editor.apply()
        }

    /**
     * Each selectedServer property lives under its own key with no link between them, so setting
     * one leaves the others holding the previous server's values until each is written.
     */
    var selectedServerId: String?
        get() {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            return prefs.getString("selectedServerId", "")
        }
        set(selectedServerId) {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            val editor = prefs.edit()
            editor.putString("selectedServerId", selectedServerId)
            editor.apply()
        }
    var selectedServerCountryName: String?
        get() {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            return prefs.getString("selectedServerCountryName", "")
        }
        set(countryName) {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            val editor = prefs.edit()
            editor.putString("selectedServerCountryName", countryName)
            editor.apply()
        }
    var selectedServerIP: String?
        get() {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            // Held as text; nothing here checks its format.
            return prefs.getString("selectedServerIP", "")
        }
        set(selectedServerIP) {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            val editor = prefs.edit()
            editor.putString("selectedServerIP", selectedServerIP)
            editor.apply()
        }

    /**
     * Stored under the key "selectedServerType", not under the property's name; any code reading
     * that key directly must use this string.
     */
    var selectedCountryType: String?
        get() {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            return prefs.getString("selectedServerType", "")
        }
        set(selectedServerType) {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            val editor = prefs.edit()
            editor.putString("selectedServerType", selectedServerType)
            editor.apply()
        }

    var selectedServerUserName: String?
        get() {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            return prefs.getString("selectedServerUserName", "")
        }
        set(selectedServerUserName) {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            val editor = prefs.edit()
            editor.putString("selectedServerUserName", selectedServerUserName)
            editor.apply()
        }

    var selectedServerPassword: String?
        get() {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            return prefs.getString("selectedServerPassword", "")
        }
        set(selectedServerPassword) {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            val editor = prefs.edit()
            editor.putString("selectedServerPassword", selectedServerPassword)
            editor.apply()
        }

    /**
     * Counts rating prompts: RatingDialog adds one on each "not now" tap and sets it to 4 on a
     * "yes" tap, and an unset value reads as 0. Example: from 0, two "not now" taps store 2.
     */
    var ratingPopupTime: Int
        get() {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            // getInt throws ClassCastException if the key holds a non-int value; this class only
            // ever writes it with putInt.
            return prefs.getInt("ratingPopupTime", 0)
        }
        set(ratingPopupTime) {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            val editor = prefs.edit()
            editor.putInt("ratingPopupTime", ratingPopupTime)
            editor.apply()
        }

    var selectedServerContent: String?
        get() {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            return prefs.getString("selectedServerContent", "")
        }
        set(selectedServerContent) {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            val editor = prefs.edit()
            editor.putString("selectedServerContent", selectedServerContent)
            editor.apply()
        }

    /**
     * Kept as a string, not a number; its format is whatever the caller writes, and an unset value
     * reads as empty.
     */
    var lastTimeOfFileSync: String?
        get() {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            return prefs.getString("lastTimeOfFileSync", "")
        }
        set(lastTimeOfFileSync) {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            val editor = prefs.edit()
            editor.putString("lastTimeOfFileSync", lastTimeOfFileSync)
            editor.apply()
        }

    /**
     * Reads as true until setFirstTime(false) is called, and reads true again after
     * clearAllSharedData.
     */
    val isFirstTime: Boolean
        get() {
            val prefs = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            )
            return prefs.getBoolean("isFirstTime", true)
        }

    /**
     * A function because isFirstTime is read-only; writing true has the same effect on reads as
     * never writing it.
     */
    fun setFirstTime(isFirstTime: Boolean) {
        val prefs = mContext.getSharedPreferences(
            Constant.PREFS_NAME,
            Context.MODE_PRIVATE
        )
        val editor = prefs.edit()
        editor.putBoolean("isFirstTime", isFirstTime)
        editor.apply()
    }

    /**
     * Removes every key in the file, including userType, ratingPopupTime and isFirstTime, so
     * afterwards they read "free", 0 and true, and all other strings read empty.
     */
    fun clearAllSharedData() {
        val prefs = mContext.getSharedPreferences(
            Constant.PREFS_NAME,
            Context.MODE_PRIVATE
        )
        val editor = prefs.edit()
        // On apply, clear() runs before any puts in the same editor, so an editor that only clears
        // leaves the file empty.
        editor.clear()
        editor.apply()
    }
}
