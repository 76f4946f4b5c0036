/*
 * Shows a full-screen update prompt that cannot be cancelled: one button closes the dialog and
 * finishes the host activity, the other opens the app's store page and leaves the prompt in place.
 */
package com.app.indiavpn.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.app.indiavpn.R

/**
 * activityContext must be an Activity, since the close button casts it; any other Context throws
 * ClassCastException on that tap.
 */
class UpdateDialog(var activityContext: Context) :
    Dialog(activityContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {

    val mySharedPreferencesData = MySharedPreferencesData(activityContext)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_update_app_popup)
        window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setCancelable(false)
        init()
    }


    fun init() {

        findViewById<TextView>(R.id.txtCloseApp).setOnClickListener {
            dismiss()
            (activityContext as Activity).finish()
        }

        findViewById<AppCompatButton>(R.id.btnUpdateNow).setOnClickListener {

            try {
                val uri = Uri.parse(
                    "http://play.google.com/store/apps/details?id=" + context.packageName
                )
                val goToMarket =
                    Intent(Intent.ACTION_VIEW, uri)
                // No dismiss() here: returning from the store still shows the prompt, and an
                // exception from startActivity is ignored.
                context.startActivity(goToMarket)
            } catch (e: java.lang.Exception) {
            }

        }
    }
}
