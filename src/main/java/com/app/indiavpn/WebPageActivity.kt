/*
 * Shows a titled page whose HTML comes from a JSON endpoint. init checks connectivity, reads the
 * "url" and "title" extras and starts the fetch. A response whose "success" is "1" has its
 * data.content rendered in the WebView with JavaScript enabled, and network or parsing errors
 * appear as toasts.
 */
package com.app.indiavpn

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.app.indiavpn.interfaces.onClick
import com.app.indiavpn.utils.ApplicationGlobles
import com.app.indiavpn.utils.NoInternetDialog
import org.json.JSONObject

class WebPageActivity : AppCompatActivity() {
    val TAG = WebPageActivity::class.java.simpleName
    /**
     * Starts as an empty string and is replaced by the "url" extra in init; it becomes null if
     * that extra is missing.
     */
    var URL: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webpage)
        init()

    }

    private fun init() {


        // When offline, a dialog is shown and init returns early; the dialog's callback runs init
        // again, so the check repeats each time the user responds.
        if (!ApplicationGlobles.isConnectingToInternet(this)) {
            NoInternetDialog(
                this, object : onClick {
                    override fun onClickListener() {
                        init()
                    }
                }).show()
            return
        }

        URL = intent.getStringExtra("url")
        findViewById<TextView>(R.id.txtTitle).text = intent.getStringExtra("title")

        findViewById<ImageView>(R.id.imgBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        getPageData()
    }

    private fun getPageData() {

        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // The request runs asynchronously, and both callbacks hide the progress bar shown just
        // above.
        AndroidNetworking.get(URL)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                    try {


                        ApplicationGlobles.printLog(
                            TAG,
                            "getDetailOfServer>>$response"
                        )

                        // The comparison ignores case, and any other value leaves the WebView
                        // blank with no message; missing keys throw, and the catch below reports
                        // them as a toast.
                        if (response!!.getString("success").equals("1", true)) {

                            findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
                            // With a null base URL, relative links in the content resolve against
                            // about:blank.
                            findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                                null,
                                response.getJSONObject("data").getString("content"),
                                "text/html",
                                "utf-8",
                                null
                            )
                        }
                    } catch (e: Exception) {
                        ApplicationGlobles.showToast(this@WebPageActivity, e.toString() + "")
                    }
                }

                override fun onError(anError: ANError?) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    ApplicationGlobles.showToast(
                        this@WebPageActivity,
                        anError.toString() + ""
                    )
                }
            })
    }


}
