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
    var URL: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webpage)
        init()

    }

    private fun init() {


        if (!ApplicationGlobles.isConnectingToInternet(this)) {
            val dialog = NoInternetDialog(
                this, object : onClick {
                    override fun onClickListener() {
                        init()
                    }
                })
            dialog.show()
            return
        }

        URL = intent.getStringExtra("url")
        val title = intent.getStringExtra("title")

        val txtTitle = findViewById<TextView>(R.id.txtTitle)
        txtTitle.text = title

        findViewById<ImageView>(R.id.imgBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })

        getAboutUsData()
    }

    private fun getAboutUsData() {

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        AndroidNetworking.get(URL)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(jObjHeader: JSONObject?) {
                    val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                    progressBar.visibility = View.GONE

                    try {


                        ApplicationGlobles.printLog(
                            TAG,
                            "getDetailOfServer>>$jObjHeader"
                        )

                        if (jObjHeader!!.getString("success").equals("1", true)) {

                            findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
                            findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                                null,
                                jObjHeader.getJSONObject("data").getString("content"),
                                "text/html",
                                "utf-8",
                                null
                            )
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onError(anError: ANError?) {
                    val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                    progressBar.visibility = View.GONE
                    ApplicationGlobles.showToast(
                        this@WebPageActivity,
                        anError.toString() + ""
                    )
                }
            })
    }


}
