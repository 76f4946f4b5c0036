/*
 * Shows a full-screen translucent rating prompt; its buttons update the stored ratingPopupTime
 * counter, with "not now" adding one and "yes" setting it to 4 and opening the app's store page.
 */
package com.app.indiavpn.utils

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.app.indiavpn.R

class RatingDialog : Dialog {

    constructor(context: Context) : super(
        context,
        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
    ) {
        mySharedPreferencesData = MySharedPreferencesData(context)
    }

    val mySharedPreferencesData: MySharedPreferencesData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_rating_popup)
        window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        init()
    }


    fun init() {

        findViewById<TextView>(R.id.txtNotNow).setOnClickListener {
            // A read followed by a write through the preferences file: a stored 2 becomes 3.
            mySharedPreferencesData.ratingPopupTime =
                mySharedPreferencesData.ratingPopupTime + 1
            dismiss()
        }

        findViewById<AppCompatButton>(R.id.btnYesILoveIt).setOnClickListener {
            // Stored before the store page opens, so the value is set even if launching fails.
            mySharedPreferencesData.ratingPopupTime = 4

            try {
                // Dismissed first, so the dialog does not stay over the store page; if
                // startActivity throws, the exception is swallowed and the dialog is already gone.
                dismiss()

                val uri = Uri.parse(
                    "http://play.google.com/store/apps/details?id=" + context.packageName
                )
                val goToMarket =
                    Intent(Intent.ACTION_VIEW, uri)
                context.startActivity(goToMarket)
            } catch (e: java.lang.Exception) {
            }

        }
    }
}
