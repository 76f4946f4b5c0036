/*
 * Lets the user send a title and message as feedback to a backend over HTTP POST. init first
 * checks connectivity and, when offline, shows NoInternetDialog whose retry calls init again;
 * sendFeedback does the same check before posting. The submit button is hidden while a request is
 * in flight and shown again in both the response and error callbacks. A response whose "success"
 * field equals "1" shows its message and restarts MainActivity; any other value leaves the user on
 * this screen.
 */
package com.app.indiavpn

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.app.indiavpn.interfaces.onClick
import com.app.indiavpn.utils.ApplicationGlobles
import com.app.indiavpn.utils.ApplicationGlobles.Companion.printLog
import com.app.indiavpn.utils.ApplicationGlobles.Companion.showToast
import com.app.indiavpn.utils.NoInternetDialog
import org.json.JSONObject

class FeedbackActivity : AppCompatActivity() {
    val TAG = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        init()
    }

    private fun init() {

        // Check Internet Available or not
        if (!ApplicationGlobles.isConnectingToInternet(this)) {
            NoInternetDialog(this, object : onClick {
                override fun onClickListener() {
                    // Retrying re-runs the whole setup, so click listeners are only attached once
                    // the device is online.
                    init()
                }
            }).show()
            return
        }

        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }

        findViewById<AppCompatButton>(R.id.btnSubmit).setOnClickListener {

            val edtTitle = findViewById<AppCompatEditText>(R.id.edtTitle)
            val edtMessage = findViewById<AppCompatEditText>(R.id.edtMessage)
            val btnSubmit = findViewById<AppCompatButton>(R.id.btnSubmit)

            // Validation stops at the first empty field, so only one error is shown per tap.
            if (edtTitle.text!!.isEmpty()) {

                edtTitle.error = "Title required !"

            } else if (edtMessage.text!!.isEmpty()) {

                edtMessage.error = "Message required !"

            } else {

                // Hiding the button prevents a second submission while this request is pending.
                btnSubmit.visibility = View.GONE

                sendFeedback(edtTitle.text.toString(), edtMessage.text.toString())

            }
        }
    }

    private fun sendFeedback(title: String, message: String) {

        // Check Internet Available or not
        if (!ApplicationGlobles.isConnectingToInternet(this)) {
            NoInternetDialog(this, object : onClick {
                override fun onClickListener() {
                    // Retries with the same title and message; the submit button stays hidden
                    // until a request completes.
                    sendFeedback(title, message)
                }
            }).show()
            return
        }

        AndroidNetworking.post("https://admin.vpnbackend.example/api/add_feedback.php")
            .addBodyParameter("title", title)
            .addBodyParameter("description", message)
            .setTag("Send Feedback")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    findViewById<AppCompatButton>(R.id.btnSubmit).visibility = View.VISIBLE
                    try {
                        printLog(TAG, "getDetailOfServer>>" + response)
                        // Matches "1" ignoring case; any other value, including "0", shows nothing
                        // and keeps the form open.
                        if (response!!.getString("success").equals("1", ignoreCase = true)) {
                            showToast(this@FeedbackActivity, "" + response.getString("message"))
                            startActivity(Intent(this@FeedbackActivity, MainActivity::class.java))
                            finishAffinity()
                        }
                    } catch (ex: Exception) {
                        // A null response or a missing "success" or "message" key ends up here and
                        // is shown as a toast.
                        showToast(this@FeedbackActivity, "" + ex)
                    }
                }

                override fun onError(anError: ANError) {
                    findViewById<AppCompatButton>(R.id.btnSubmit).visibility = View.VISIBLE
                    // Network and HTTP failures are shown as a toast; the form keeps its text so
                    // the user can resubmit.
                    showToast(this@FeedbackActivity, "" + anError)
                }
            })
    }
}
