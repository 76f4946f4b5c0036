/*
 * Lets the user buy one subscription through Google Play Billing, and once a completed purchase
 * passes a signature check, marks the user as paid and restarts at MainActivity. init builds the
 * BillingClient with a purchases listener, then connects and asks Play for details of a single
 * subscription product. Those details fill the price label and are kept in
 * skuDetailsForTwelveMonths, which the start button needs before it can launch the purchase flow.
 * The listener acknowledges, verifies and records each purchased item, and onDestroy ends the
 * billing connection.
 */
package com.app.indiavpn

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.app.indiavpn.inapp_purchase.Security
import com.app.indiavpn.utils.ApplicationGlobles
import com.app.indiavpn.utils.MySharedPreferencesData

@Deprecated("No Use")
class SubscribeAdsActivity : AppCompatActivity() {

    /**
     * Used as the log tag for every printLog call in this activity.
     */
    val TAG = SubscribeAdsActivity::class.java.simpleName

    /**
     * Stays null until init builds it, and startPayment and getPurchasedSubscriptionList
     * dereference it with !!, so both must run only after init.
     */
    var billingClient: BillingClient? = null
    /**
     * Set only by the product-details callback, so it stays null until Play answers with OK and a
     * non-empty list; button taps before that do nothing.
     */
    var skuDetailsForTwelveMonths: SkuDetails? = null
    /**
     * Assigned in init before the billing client is built, so it is ready when the purchase
     * listener writes userType.
     */
    lateinit var mySharedPreferencesData:MySharedPreferencesData


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscribe_ads)

        init()
    }

    /**
     * Order matters here: the billing client must exist before getPurchasedSubscriptionList,
     * because that method calls startConnection on it.
     */
    fun init() {

        mySharedPreferencesData = MySharedPreferencesData(this)

        findViewById<AppCompatImageView>(R.id.imgClose).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<AppCompatButton>(R.id.btnStart).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startPayment()
            }
        })

        // With pending purchases enabled, a purchase can arrive in a pending state; the loop below
        // acts only on PURCHASED ones, so pending purchases are just logged.
        billingClient =
            BillingClient.newBuilder(this).enablePendingPurchases().setListener(
                object : PurchasesUpdatedListener{
                    override fun onPurchasesUpdated(
                        purchase_result: BillingResult,
                        purchases: MutableList<Purchase>?
                    ) {

                        // Any other response code, or a null list, leaves the screen as it is;
                        // USER_CANCELED takes its own branch, which does nothing.
                        if (purchase_result.responseCode ==
                            BillingClient.BillingResponseCode.OK && purchases != null
                        ) {
                            for (purchase in purchases) {
                                ApplicationGlobles.printLog(TAG,"purchase_result>>"+purchase+"<<")
                                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                    ApplicationGlobles.printLog(TAG,"getPurchaseState>>"+ purchase.purchaseState+"<<")

                                    // Acknowledgement runs asynchronously and its result is only
                                    // logged, so the paid flag set below does not wait for it or
                                    // depend on its outcome.
                                    if (!purchase.isAcknowledged) {

                                        ApplicationGlobles.printLog(TAG,"isAcknowledged>>false<<")

                                        val acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.purchaseToken)
                                                .build()
                                         billingClient?.acknowledgePurchase(acknowledgePurchaseParams, object :
                                            AcknowledgePurchaseResponseListener{
                                            override fun onAcknowledgePurchaseResponse(result : BillingResult) {

                                                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                                                    ApplicationGlobles.printLog(TAG,"onAcknowledgePurchaseResponse>> Success > "+result.debugMessage+"<<")
                                                }else{
                                                    ApplicationGlobles.printLog(TAG,"onAcknowledgePurchaseResponse>> Fail > "+result.debugMessage+"<<")
                                                }
                                            }
                                        })
                                    }else{
                                        ApplicationGlobles.printLog(TAG,"isAcknowledged>>true<<")
                                    }

                                    // userType becomes "paid" only when the signature check
                                    // passes; finishAffinity clears this task so Back cannot
                                    // return here, and with several purchases the first valid one
                                    // triggers the switch.
                                    if (Security.isSignatureValid(purchase)) {
                                        ApplicationGlobles.printLog(TAG,"isSignatureValid>>true<<")

                                        mySharedPreferencesData.userType = "paid"

                                        startActivity(Intent(this@SubscribeAdsActivity, MainActivity::class.java))
                                        finishAffinity()

                                    }else{
                                        ApplicationGlobles.printLog(TAG,"isSignatureValid>>false<<")
                                    }
                                }
                            }
                        } else if (purchase_result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                        }
                    }

        }).build()

        getPurchasedSubscriptionList()


    }


    override fun onDestroy() {
        billingClient?.endConnection()
        super.onDestroy()
    }

    /**
     * Does nothing when the product details have not loaded yet or the query failed.
     */
    fun startPayment() {

        if (skuDetailsForTwelveMonths != null){

            billingClient!!.launchBillingFlow(
                this@SubscribeAdsActivity, BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetailsForTwelveMonths!!)
                    .build()
            )
        }

    }

    /**
     * Connects to Play, and only when setup returns OK, requests details for the single
     * subscription product ID. A failed setup or a failed query is logged or ignored and leaves
     * skuDetailsForTwelveMonths null.
     */
    private fun getPurchasedSubscriptionList() {

        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                    val skuListForSubSubscription = ArrayList<String>(1)

                    // The range 0..0 runs once, so the request list holds exactly one ID.
                    for (i in 0..0){
                        skuListForSubSubscription.add("3_nalp")
                    }

                    val params = SkuDetailsParams.newBuilder().setSkusList(skuListForSubSubscription).setType(BillingClient.SkuType.SUBS).build()

                    ApplicationGlobles.printLog(TAG, "querySkuDetailsAsync for subs")

                        billingClient!!.querySkuDetailsAsync(
                            params,
                            object : SkuDetailsResponseListener {
                                override fun onSkuDetailsResponse(
                                    billingResult: BillingResult,
                                    list: List<SkuDetails>?
                                ) {
                                    // Process the result.
                                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                        // Since one ID is requested, the loop normally runs at
                                        // most once; if several entries came back, the last one
                                        // would set both the label and the stored details.
                                        if (!list!!.isEmpty()) {
                                            for (details in list){
                                                ApplicationGlobles.printLog(TAG, "Here is details of active subscription>> originalJson >>" + details.originalJson)
                                                // Replaces the {price} placeholder in the string
                                                // resource with Play's formatted price text.
                                                findViewById<AppCompatTextView>(R.id.txtPriceTwelveMonth)!!.text =  getString(R.string.billed_at_price_yearly_thereafter).replace("{price}", details.price)
                                                skuDetailsForTwelveMonths = details
                                            }

                                        }
                                    }else{
                                        ApplicationGlobles.printLog(TAG, "billingResult not ok due to : " + billingResult.debugMessage)
                                    }
                                }
                            })

                }
            }

            override fun onBillingServiceDisconnected() {}
        })

    }

}
