/*
 * Shows a menu of info pages. Each row tap opens the same web-page screen with a fixed address and
 * a localized title, and the back arrow closes this screen. init wires every clickable view to
 * this activity's single onClick, which picks the target by comparing the tapped view.
 */
package com.app.indiavpn

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_more.*

class MoreActivity : AppCompatActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more)
        init()
    }

    // Must run after setContentView, because the synthetic view properties look up their views in
    // the inflated layout.
    fun init() {
        imgBack.setOnClickListener(this)
        linTermsOfService.setOnClickListener(this)
        linPrivacyPolicy.setOnClickListener(this)
        linSubscriptionInfo.setOnClickListener(this)
        linAbout.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v == imgBack) {
            finish()
        } else if (v == linTermsOfService) {
            startScreen(WebPageActivity::class.java,
                "https://vpnapp.example/api/terms_service.html", getString(R.string.terms_of_services))
        } else if (v == linPrivacyPolicy) {
            startScreen(WebPageActivity::class.java,
                "https://vpnapp.example/api/privacy_policy.html", getString(R.string.privacy_policy))
        } else if (v == linSubscriptionInfo) {
            startScreen(WebPageActivity::class.java,
                "https://vpnapp.example/api/subscription_info.html", getString(R.string.subscription_information))
        } else if (v == linAbout) {
            startScreen(WebPageActivity::class.java,
                "https://vpnapp.example/api/about_us.html", getString(R.string.about))
        }
    }

    // The address and title travel as Intent extras named "url" and "title", so the started screen
    // must read those same keys.
    private fun startScreen(clazz: Class<*>, url: String, title: String) {
        startActivity(Intent(this@MoreActivity, clazz)
            .putExtra("url", url)
            .putExtra("title", title))
    }
}
