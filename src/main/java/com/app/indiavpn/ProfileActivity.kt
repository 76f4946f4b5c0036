/*
 * Builds the account screen. It shows the version label and picks texts, icon and the premium
 * row's visibility from the stored user type, then routes taps to the premium, feedback and
 * more-info screens or to the store page. init does its work only when a connection is found;
 * otherwise a dialog calls init again on tap, so nothing is wired until a check succeeds. Back
 * navigation, from the arrow or the system key, plays a slide-left animation.
 */
package com.app.indiavpn

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.app.indiavpn.interfaces.onClick
import com.app.indiavpn.utils.AnimTransaction
import com.app.indiavpn.utils.ApplicationGlobles
import com.app.indiavpn.utils.MySharedPreferencesData
import com.app.indiavpn.utils.NoInternetDialog

import kotlinx.android.synthetic.main.activity_profile.*

class ProfileActivity : AppCompatActivity(), View.OnClickListener {
    // Assigned only inside init after the connectivity check passes, so reading it before a
    // successful init throws.
    lateinit var mySharedPreferencesData: MySharedPreferencesData
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        init()
    }

    private fun init() {
        if (!ApplicationGlobles.isConnectingToInternet(this)) {
            NoInternetDialog(this, object : onClick {
                override fun onClickListener() {
                    init()
                }
            }).show()
            return
        }
        mySharedPreferencesData = MySharedPreferencesData(this)
        imgBack.setOnClickListener(this)
        relGoPremium.setOnClickListener(this)
        relFeedback.setOnClickListener(this)
        relMore.setOnClickListener(this)
        relGiveFiveStars.setOnClickListener(this)
        txtVersionName.setText(String.format("%s %s", getString(R.string.version_),
            "1.14"))
        // Case is ignored, so "FREE" counts as free; any other value takes the paid branch and
        // hides the go-premium row.
        if ("free".equals(mySharedPreferencesData.userType, ignoreCase = true)) {
            txtUserType.setText(R.string.free_account)
            txtGoOrUpgradePremium.setText(R.string.go_premium)
            imgPremiumIcon.setImageResource(R.drawable.ic_user)
        } else {
            txtUserType.setText(R.string.paid_account)
            txtGoOrUpgradePremium.setText(R.string.upgrade_membership)
            relGoPremium.setVisibility(View.GONE)
            imgPremiumIcon.setImageResource(R.drawable.ic_premium)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AnimTransaction.animateSlideLeft(this)
    }

    override fun onClick(v: View) {
        // Matches by reference identity, so only these exact view instances from the layout lead
        // anywhere; other views are ignored.
        if (v === imgBack) {
            onBackPressed()
        } else if (v === relGoPremium) {
            startActivity(Intent(this@ProfileActivity, GetPremiumActivity::class.java))
        } else if (v === relFeedback) {
            startActivity(Intent(this@ProfileActivity, FeedbackActivity::class.java))
        } else if (v === relMore) {
            startActivity(Intent(this@ProfileActivity, MoreActivity::class.java))
        } else if (v === relGiveFiveStars) {
            rateApp()
        }
    }

    private fun rateApp() {
        try {
            // Tries an http store link first; if starting it fails, for instance because no app
            // handles it, control drops to the catch.
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
        } catch (e: Exception) {
            // Fall back to the store app's own URI scheme
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The fallback is skipped below Lollipop because its intent uses
                // FLAG_ACTIVITY_NEW_DOCUMENT, which needs that API level; on older devices the tap
                // does nothing.
                startActivity(rateIntentForUrl())
            }
        }
    }

    private fun rateIntentForUrl(): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", packageName)))
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
            Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        return intent
    }
}
