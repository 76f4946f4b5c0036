/*
 * Shows a subscription offer screen built from Intent extras and sells that single subscription
 * through Play Billing. init fills the views, registers the purchase listener, builds the
 * BillingClient and then connects to query the subscription's details. Only after that query
 * returns does skuDetails get set and the "@price@" placeholder in bottomText get replaced, so the
 * pay button does nothing until then. A purchase reported to the listener is acknowledged if
 * needed and checked by signature; a valid one marks the user as paid and restarts MainActivity.
 * onDestroy closes the billing connection.
 */
package com.app.indiavpn

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.app.indiavpn.inapp_purchase.Security
import com.app.indiavpn.utils.ApplicationGlobles.Companion.printLog
import com.app.indiavpn.utils.MySharedPreferencesData
import com.bumptech.glide.Glide

class CustomAdsActivity : AppCompatActivity() {
    /**
     * Created in init and used by the purchase listener, startPayment and
     * getAvailableSubscriptionList, so init must run before either of the last two.
     */
    var billingClient: BillingClient? = null
    /**
     * Stays null until the subscription query succeeds; startPayment checks this to decide whether
     * a billing flow can start.
     */
    var skuDetails: SkuDetails? = null
    lateinit var mySharedPreferencesData: MySharedPreferencesData

    val TAG = javaClass.simpleName

    var subscriptionId: String? = ""
    var imageURL: String? = ""
    var backgroundColor: String? = ""
    var upperText: String? = ""
    var centerText: String? = ""
    /**
     * LiveData so the bottom label can be set once from the Intent and updated again when the
     * price arrives asynchronously.
     */
    var bottomText: MutableLiveData<String> = MutableLiveData<String>()
    var closeButtonColor: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_ads)
        init()
    }

    fun init() {

        // Fetch Subscription Details from Intent
        subscriptionId = intent.getStringExtra("subscriptionId")
        upperText = intent.getStringExtra("upperText")
        centerText = intent.getStringExtra("centerText")
        // Holds the raw text, which may contain the "@price@" placeholder filled in later by the
        // subscription query.
        bottomText.value = intent.getStringExtra("bottomText")
        imageURL = intent.getStringExtra("imageURL")
        backgroundColor = intent.getStringExtra("backgroundColor")
        closeButtonColor = intent.getStringExtra("closeButtonColor")


        // Display Subscription Details
        try {
            findViewById<AppCompatTextView>(R.id.txtUpperText).text = upperText
            findViewById<Button>(R.id.btnPay).text = centerText
            // Color.parseColor throws on a string it cannot parse, and the catch below then skips
            // the rest of this block, leaving later views unstyled.
            findViewById<AppCompatImageView>(R.id.imgClose).setColorFilter(Color.parseColor(closeButtonColor))
            // The observer is tied to this activity's lifecycle and rewrites the label on each
            // change, including the price substitution.
            bottomText.observe(this, Observer<String> {
                findViewById<AppCompatTextView>(R.id.txBottomText).text = it
            })

            Glide.with(this).load(imageURL)
                .placeholder(R.drawable.placeholder_custom_ad)
                .into(findViewById<AppCompatImageView>(R.id.imgAdsImage))

            findViewById<ConstraintLayout>(R.id.layoutMain).setBackgroundColor(Color.parseColor(backgroundColor))

        } catch (e: Exception) {
            // Setup errors are only logged, so the screen still opens and the click listeners and
            // billing setup below still run.
            printLog(TAG, "Error while setup custom screen >>" + e.toString())
        }

        // init
        mySharedPreferencesData = MySharedPreferencesData(this)

        // Click Listeners
        findViewById<AppCompatImageView>(R.id.imgClose).setOnClickListener { finish() }
        findViewById<Button>(R.id.btnPay).setOnClickListener { startPayment() }

        // Billing Client Setup
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener { billingResult, list ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                    // There are purchases.
                    for (purchase in list) {
                        printLog(TAG, "purchase_result>>" + purchase + "<<")
                        // Purchases in other states, such as pending, are skipped here.
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            printLog(TAG, "getPurchaseState>>" + purchase.purchaseState + "<<")
                            // Acknowledgement runs asynchronously; its result is only logged, and
                            // the signature check below proceeds without waiting for it.
                            if (!purchase.isAcknowledged) {
                                // Acknowledge the purchase
                                printLog(TAG, "isAcknowledged>>" + false + "<<")
                                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build()
                                billingClient?.acknowledgePurchase(acknowledgePurchaseParams) {
                                    if (it.responseCode == BillingClient.BillingResponseCode.OK) {
                                        printLog(TAG, "onAcknowledgePurchaseResponse>> Success > " + it.debugMessage + "<<")
                                    } else {
                                        printLog(TAG, "onAcknowledgePurchaseResponse>> Fail > " + it.debugMessage + "<<")
                                    }
                                }
                            } else
                                printLog(TAG, "isAcknowledged>>" + true + "<<")

                            // Verify the purchase signature
                            val isSignatureValid = Security.isSignatureValid(purchase)
                            // Only a valid signature marks the user as paid and moves on; an
                            // invalid one is just logged.
                            if (isSignatureValid) {

                                printLog(TAG, "isSignatureValid>>" + true + "<<")

                                mySharedPreferencesData.userType = "paid"

                                val intent = Intent(this, MainActivity::class.java)
                                startActivity(intent)
                                // Clears this task's activities below and including this one, so
                                // MainActivity is left on its own.
                                finishAffinity()
                            } else
                                printLog(TAG, "isSignatureValid>>" + false + "<<")
                        }
                    }
                } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Purchase flow cancelled by the user; nothing to do
                } else {
                    // Other error codes are ignored
                }
            }
            .build()

        // Called last because it relies on billingClient having been built above.
        getAvailableSubscriptionList()
    }

    override fun onDestroy() {
        // Releases the billing service connection made in getAvailableSubscriptionList.
        billingClient?.endConnection()
        super.onDestroy()
    }

    /**
     * Starts the Play purchase UI for the loaded subscription; the result arrives in the listener
     * set in init.
     */
    private fun startPayment() {
        // Launch the billing flow
        if (skuDetails != null) {
            val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
            billingClient!!.launchBillingFlow(this, billingFlowParams)
        }
    }

    private fun getAvailableSubscriptionList() {
        // Connection is asynchronous; the query runs only from onBillingSetupFinished with an OK
        // code, and a disconnect is not retried.
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                    // A one-element list holding the subscription id from the Intent, e.g. an id
                    // "monthly_sub" gives ["monthly_sub"].
                    val currentList = MutableList(1) { subscriptionId }

                    val skuDetailsParams = SkuDetailsParams.newBuilder()
                        .setSkusList(currentList)
                        .setType(BillingClient.SkuType.SUBS)
                        .build()
                    printLog(TAG, "querySkuDetailsAsync for subs")
                    billingClient!!.querySkuDetailsAsync(skuDetailsParams) { billingResult, skuDetailsList ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList.isNotEmpty())
                                for (entry: SkuDetails in skuDetailsList) {
                                    printLog(TAG, "Here is details of active subscription>> originalJson >>" + entry.originalJson)
                                    skuDetails = entry
                                    // Swaps the placeholder for the store price, e.g. "Only
                                    // @price@ a month" with price "₹99" becomes "Only ₹99 a
                                    // month"; once replaced, later entries find no placeholder,
                                    // while skuDetails keeps the last entry.
                                    bottomText.setValue(bottomText.value!!.replace("@price@", entry.price))
                                }
                        } else {
                            printLog(TAG, "billingResult not ok due to : " + billingResult.debugMessage)
                        }
                    }

                }
            }
        })
    }
}
