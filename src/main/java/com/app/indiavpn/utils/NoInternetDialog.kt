/*
 * Shows a full-screen, non-cancelable no-internet screen that closes only when a tap finds the
 * device connected, then runs the caller's retry callback.
 */
package com.app.indiavpn.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.RelativeLayout
import com.app.indiavpn.R
import com.app.indiavpn.interfaces.onClick

class NoInternetDialog(private val activityContext: Context, private val onRetry: onClick) :
    Dialog(activityContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_no_interent)
        window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        findViewById<RelativeLayout>(R.id.relNoInternet).setOnClickListener {
            // When still offline the tap does nothing and the dialog stays up; the check runs
            // again on every tap.
            if (!ApplicationGlobles.isConnectingToInternet(activityContext)) {
            } else {
                // The callback runs before dismiss(), so it fires while the dialog is still
                // showing.
                onRetry.onClickListener()
                dismiss()
            }
        }
        // Blocks back-press and outside-touch dismissal, leaving a connected tap as the only way
        // out.
        setCancelable(false)
    }
}
