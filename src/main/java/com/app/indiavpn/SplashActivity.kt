/*
 * Runs the launch sequence: it upgrades the security provider, checks connectivity, fetches the
 * country list, then fetches ad settings, and finally opens the main screen and closes this one.
 * The two requests are chained, so the ad request starts only from a successful country-list
 * response, and the results are saved as JSON text in shared preferences for later screens. A
 * missing connection or a failed country list shows a dialog whose tap restarts the whole sequence
 * from init. Any outcome of the ad request still leads to the main screen.
 */
package com.app.indiavpn

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.app.indiavpn.interfaces.onClick
import com.app.indiavpn.utils.ApplicationGlobles
import com.app.indiavpn.utils.MySharedPreferencesData
import com.app.indiavpn.utils.NoInternetDialog

import org.json.JSONObject

class SplashActivity : AppCompatActivity() {
    val TAG = javaClass.simpleName
    var mySharedPreferencesData = MySharedPreferencesData(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        init()
    }

    private fun init() {
        try {
            // Failures here are swallowed so the sequence goes on with the existing provider.
            ApplicationGlobles.upgradeSecurityProvider(this)
        } catch (ignored: Exception) {
        }
        if (!ApplicationGlobles.isConnectingToInternet(this)) {
            NoInternetDialog(this, object : onClick {
                override fun onClickListener() {
                    init()
                }
            }).show()
            return
        }
        getCountryList()
    }

    private fun getCountryList() {
        AndroidNetworking.get("https://vpnapp.example/api/country_list.html")
            .setTag("Country List")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    try {
                        ApplicationGlobles.printLog(TAG, "CountryList>>Response>>$response")
                        // "success" is read as a string. If the key is missing, getString throws,
                        // and the catch below turns that into a retry with the exception text.
                        if (response.getString("success").equals("1", ignoreCase = true)) {
                            // Stores the "data" array as its JSON text; the ad request is made
                            // only after this save.
                            mySharedPreferencesData.countriesList = response.getJSONArray("data").toString()
                            getAdvertisementDetails()
                        } else {
                            showRetry(response.optString("message"))
                        }
                    } catch (e: Exception) {
                        showRetry("" + e)
                    }
                }

                override fun onError(anError: ANError) {
                    showRetry("" + anError)
                }
            })
    }

    /** Without the country list the app can't go on: says why, and tries again on a tap. */
    private fun showRetry(message: String) {
        // Stops any toast or dialog from being shown once the activity is closing, for example
        // when a response arrives after the user has left.
        if (isFinishing) return
        ApplicationGlobles.showToast(this, message)
        NoInternetDialog(this, object : onClick {
            override fun onClickListener() {
                init()
            }
        }).show()
    }

    private fun getAdvertisementDetails() {
        AndroidNetworking.get("https://vpnapp.example/api/ads.html")
            .setTag("ADVERTISEMENT_STATUS")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    try {
                        ApplicationGlobles.printLog(TAG, "getAdvertisementDetails>>Response>>$response")
                        if (response.getString("success").equals("1", ignoreCase = true)) {
                            mySharedPreferencesData.bannerAdsData = response.getJSONObject("banner_ads").toString()
                            mySharedPreferencesData.appOpenAdsData = response.getJSONObject("app_open_ads").toString()
                            mySharedPreferencesData.connectAdsData = response.getJSONObject("connect_ads").toString()
                            mySharedPreferencesData.disconnectAdsData = response.getJSONObject("disconnect_ads").toString()

                            // finish inside startApp marks the activity as finishing, so the
                            // guarded call below is skipped and the main screen opens only once on
                            // this path.
                            startApp()
                        }
                    } catch (ignored: Exception) {
                    }
                    if (!isFinishing) startApp() // the ads are optional: home opens without their settings too
                }

                override fun onError(anError: ANError) {
                    startApp()
                }
            })
    }

    private fun startApp() {
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        // Because the splash is removed, pressing back from the main screen doesn't return here.
        finish()
    }
}
