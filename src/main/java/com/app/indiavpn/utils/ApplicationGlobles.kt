/*
 * Stateless helpers that the app calls through the companion object: device and network queries,
 * logging and toasts, a lenient JSON read and a security-provider update. The JvmStatic ones are
 * plain statics from Java, while the others need Companion there.
 */
package com.app.indiavpn.utils

import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import com.google.android.gms.security.ProviderInstaller
import org.json.JSONObject

class ApplicationGlobles {
    companion object {
        @JvmStatic
        fun isConnectingToInternet(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            // Gives false both when there is no active network and when the active one is not
            // connected yet.
            return activeNetwork != null && activeNetwork.isConnected
        }

        @JvmStatic
        fun printLog(tag: String, message: String) {
            Log.d(tag, message)
        }

        @JvmStatic
        fun printLogException(tag: String, message: String, e: Exception) {
            Log.e(tag, message, e)
        }

        @JvmStatic
        fun showToast(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        fun androidId(context: Context): String? {
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }

        fun getValueOf(json: String, key: String): String {
            return try {
                // Malformed JSON or a missing key gives an empty string instead of an exception,
                // so callers cannot tell a missing key from an empty value.
                JSONObject(json).getString(key)
            } catch (e: Exception) {
                ""
            }
        }

        fun upgradeSecurityProvider(context: Context) {
            ProviderInstaller.installIfNeeded(context)
        }
    }
}
