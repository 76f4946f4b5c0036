/*
 * Shows the subscription plan screen and handles buying a plan through the Play Billing library.
 * Once the network check passes, init binds the three plan cards and connects a BillingClient. On
 * a successful connection it fetches product details to fill in prices, and looks up existing
 * subscriptions to highlight the plans already owned. Tapping a card finds the cached SkuDetails
 * for that card's product id and launches the billing flow. The result comes back through
 * onPurchasesUpdated, which acknowledges new purchases and, after the Security signature check,
 * stores the "paid" user type and restarts at MainActivity. The product id list and the SkuDetails
 * cache are shared state, filled during setup and read by the click and highlight paths.
 */
package com.app.indiavpn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.app.indiavpn.inapp_purchase.Security;
import com.app.indiavpn.interfaces.onClick;
import com.app.indiavpn.utils.ApplicationGlobles;
import com.app.indiavpn.utils.MySharedPreferencesData;
import com.app.indiavpn.utils.NoInternetDialog;

import java.util.ArrayList;
import java.util.List;

public class GetPremiumActivity extends AppCompatActivity implements PurchasesUpdatedListener, View.OnClickListener {

    /**
     * Built from the runtime class's simple name and used as the prefix for every
     * ApplicationGlobles.printLog call here.
     */
    private final String TAG = this.getClass().getSimpleName();

    ImageView imgClose;
    RelativeLayout relOneMonth, relSixMonth, relTwelveMonth;
    RelativeLayout relOneMonthBg, relSixMonthBg, relTwelveMonthBg;
    TextView txtPriceOneMonth, txtPriceSixMonth, txtPriceTwelveMonth;
    TextView txtOneMonthLabel, txtSixMonthLabel, txtTwelveMonthLabel;
    TextView txtOneMonthDescription, txtSixMonthDescription, txtTwelveMonthDescription;
    LinearLayout linPlayStoreUnavailable, linSubscriptionDetails;

    BillingClient mBillingClient;
    /**
     * Product ids in a fixed order: index 0 drives the one-month card, index 1 the six-month card
     * and index 2 the twelve-month card, in onClick, setSubscription and the details callback
     * alike, so the order of the add calls in init decides which card each id controls.
     */
    List<String> listOfAvailableSubscription = new ArrayList<String>();
    /**
     * Filled only by the details callback and searched by startPayment; until it holds an entry
     * for an id, tapping that id's card launches nothing.
     */
    List<SkuDetails> skuDetailsArrayList = new ArrayList<SkuDetails>();

    /**
     * Created in init and used to record the "paid" user type after a purchase passes the
     * signature check.
     */
    MySharedPreferencesData mySharedPreferencesData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_premium);

        // All setup lives in init so the no-internet dialog can rerun it from its retry callback.
        init();
    }

    private void init() {

        // With no connection, init returns before any view, listener or billing client is set up;
        // the dialog's callback calls init again, so setup only completes on an attempt that finds
        // a connection.
        if (!ApplicationGlobles.isConnectingToInternet(this)) {
            new NoInternetDialog(this, new onClick() {
                @Override
                public void onClickListener() {
                    init();
                }
            }).show();
            return;
        }

        mySharedPreferencesData = new MySharedPreferencesData(this);

        linPlayStoreUnavailable = findViewById(R.id.linPlayStoreUnavailable);
        linSubscriptionDetails = findViewById(R.id.linSubscriptionDetails);
        imgClose = findViewById(R.id.imgClose);
        relOneMonth = findViewById(R.id.relOneMonth);
        relSixMonth = findViewById(R.id.relSixMonth);
        relTwelveMonth = findViewById(R.id.relTwelveMonth);
        relOneMonthBg = findViewById(R.id.relOneMonthBg);
        relSixMonthBg = findViewById(R.id.relSixMonthBg);
        relTwelveMonthBg = findViewById(R.id.relTwelveMonthBg);
        txtPriceOneMonth = findViewById(R.id.txtPriceOneMonth);
        txtPriceSixMonth = findViewById(R.id.txtPriceSixMonth);
        txtPriceTwelveMonth = findViewById(R.id.txtPriceTwelveMonth);
        txtOneMonthLabel = findViewById(R.id.txtOneMonthLabel);
        txtSixMonthLabel = findViewById(R.id.txtSixMonthLabel);
        txtTwelveMonthLabel = findViewById(R.id.txtTwelveMonthLabel);
        txtOneMonthDescription = findViewById(R.id.txtOneMonthDescription);
        txtSixMonthDescription = findViewById(R.id.txtSixMonthDescription);
        txtTwelveMonthDescription = findViewById(R.id.txtTwelveMonthDescription);

        // The three cards and the close icon all route to onClick, which tells them apart by
        // comparing view references.
        relOneMonth.setOnClickListener(this);
        relSixMonth.setOnClickListener(this);
        relTwelveMonth.setOnClickListener(this);

        // These must be added before the billing connection starts, because the details query and
        // every index-based lookup read this list.
        listOfAvailableSubscription.add("1_nalp");
        listOfAvailableSubscription.add("2_nalp");
        listOfAvailableSubscription.add("3_nalp");

        // enablePendingPurchases must be called before build, or the library rejects the builder;
        // setListener(this) sends every purchase result to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        // The connection is set up asynchronously, so the views and the id list above must already
        // exist when this callback runs.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Queries are only sent on OK; BILLING_UNAVAILABLE swaps in the unavailable panel,
                // and any other code leaves both panels as the layout defines them.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    querySkuDetailsAsync(BillingClient.SkuType.SUBS, listOfAvailableSubscription);
                    // Runs synchronously inside this callback, while the details query answers
                    // later, so owned cards can be highlighted before their prices appear.
                    getAlreadyPurchasedItem();
                    linPlayStoreUnavailable.setVisibility(View.GONE);
                    linSubscriptionDetails.setVisibility(View.VISIBLE);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                    linPlayStoreUnavailable.setVisibility(View.VISIBLE);
                    linSubscriptionDetails.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });


        imgClose.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where init returned early at the network check and no
        // client was ever built.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
        super.onDestroy();
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

        int response_code = billingResult.getResponseCode();

        if (response_code == BillingClient.BillingResponseCode.OK && purchases != null) {
            //user purchase successfully
            for (Purchase purchase : purchases) {
                ApplicationGlobles.printLog(TAG, "purchase_result>>" + purchase.toString() + "<<");
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    ApplicationGlobles.printLog(TAG, "getPurchaseState>>" + purchase.getPurchaseState() + "<<");

                    // The acknowledgement is sent and its result is only logged; the code below
                    // does not wait for it, so paid status is granted whether or not it succeeds.
                    if (!purchase.isAcknowledged()) {

                        ApplicationGlobles.printLog(TAG, "isAcknowledged>>false<<");

                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    ApplicationGlobles.printLog(TAG, "onAcknowledgePurchaseResponse>> Success > " + billingResult.getDebugMessage() + "<<");
                                } else {
                                    ApplicationGlobles.printLog(TAG, "onAcknowledgePurchaseResponse>> Fail > " + billingResult.getDebugMessage() + "<<");
                                }

                            }
                        });

                    } else {
                        ApplicationGlobles.printLog(TAG, "isAcknowledged>>true<<");
                    }

                    // A valid signature stores "paid" and starts MainActivity; finishAffinity then
                    // closes this activity and those below it in the task, so the app restarts
                    // from MainActivity with the new user type.
                    if (Security.INSTANCE.isSignatureValid(purchase)) {
                        ApplicationGlobles.printLog(TAG, "isSignatureValid>>true<<");
                        mySharedPreferencesData.setUserType("paid");
                        startActivity(new Intent(this, MainActivity.class));
                        finishAffinity();
                    } else {
                        ApplicationGlobles.printLog(TAG, "isSignatureValid>>false<<");
                    }
                }
            }

        }
    }

    /**
     * Requests details for the given type and ids; the callback caches each returned entry and
     * matches its sku case-insensitively against the id list by index to fill one card. For
     * example, an entry whose sku is "2_nalp" matches index 1, so the six-month card shows its
     * price, the label "6 Months" and its description. An entry that matches no id is cached but
     * shown on no card.
     */
    private void querySkuDetailsAsync(String skuType, List<String> availableSubscriptionList) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(availableSubscriptionList).setType(skuType).build();
        ApplicationGlobles.printLog(TAG, "querySkuDetailsAsync for " + skuType);
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (!list.isEmpty()) {
                        for (SkuDetails details : list) {
                            ApplicationGlobles.printLog(TAG, "Here is details of active subscription>> originalJson >>" + details.getOriginalJson());

                            skuDetailsArrayList.add(details);
                            if (details.getSku().equalsIgnoreCase(listOfAvailableSubscription.get(0))) {
                                txtPriceOneMonth.setText(details.getPrice());
                                txtOneMonthLabel.setText("1 Month");
                                txtOneMonthDescription.setText(details.getDescription());
                            } else if (details.getSku().equalsIgnoreCase(listOfAvailableSubscription.get(1))) {
                                txtPriceSixMonth.setText(details.getPrice());
                                txtSixMonthLabel.setText("6 Months");
                                txtSixMonthDescription.setText(details.getDescription());
                            } else if (details.getSku().equalsIgnoreCase(listOfAvailableSubscription.get(2))) {
                                txtPriceTwelveMonth.setText(details.getPrice());
                                txtTwelveMonthLabel.setText("12 Months");
                                txtTwelveMonthDescription.setText(details.getDescription());
                            }
                        }
                    }
                } else {
                    // On failure the cards keep their layout text and the cache stays empty, so
                    // startPayment finds nothing to launch.
                    ApplicationGlobles.printLog(TAG, "billingResult not ok due to : " + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Reads the subscriptions the client reports for this user and returns if the list is null.
     * Each PURCHASED entry that passes the signature check is highlighted through setSubscription,
     * and every entry, whatever its state, is then logged field by field.
     */
    private void getAlreadyPurchasedItem() {

        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        List<Purchase> purchasesList = purchasesResult.getPurchasesList();

        if (purchasesList == null) {
            return;
        }

        ApplicationGlobles.printLog(TAG, "purchase list size : " + purchasesList.size());

        for (int i = 0; i < purchasesList.size(); i++) {
            // Highlight the plan of each valid active subscription
            if (purchasesList.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (Security.INSTANCE.isSignatureValid(purchasesList.get(i))) {
                    setSubscription(purchasesList.get(i).getSku());
                }
            }
            Purchase purchase = purchasesList.get(i);
            ApplicationGlobles.printLog(TAG, "purchase getOrderId : " + purchase.getOrderId());
            ApplicationGlobles.printLog(TAG, "purchase getDeveloperPayload : " + purchase.getDeveloperPayload());
            ApplicationGlobles.printLog(TAG, "purchase getOriginalJson : " + purchase.getOriginalJson());
            ApplicationGlobles.printLog(TAG, "purchase getPackageName : " + purchase.getPackageName());
            ApplicationGlobles.printLog(TAG, "purchase getPurchaseToken : " + purchase.getPurchaseToken());
            ApplicationGlobles.printLog(TAG, "purchase getSignature : " + purchase.getSignature());
            ApplicationGlobles.printLog(TAG, "purchase getSku : " + purchase.getSku());
            ApplicationGlobles.printLog(TAG, "purchase getPurchaseState : " + purchase.getPurchaseState());
            ApplicationGlobles.printLog(TAG, "purchase getPurchaseTime : " + purchase.getPurchaseTime());
            ApplicationGlobles.printLog(TAG, "purchase isAcknowledged : " + purchase.isAcknowledged());
            ApplicationGlobles.printLog(TAG, "purchase --------------------------------------------------------------");
        }
    }

    /**
     * Searches the cache case-insensitively and launches the flow for the first matching entry
     * only. If the details have not arrived or their query failed, nothing is found and the tap
     * has no effect. The outcome is delivered to onPurchasesUpdated.
     */
    public void startPayment(String skuName) {
        for (int i = 0; i < skuDetailsArrayList.size(); i++) {
            if (skuDetailsArrayList.get(i).getSku().equalsIgnoreCase(skuName)) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsArrayList.get(i)).build();
                mBillingClient.launchBillingFlow(this, flowParams);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgClose) {
            finish();
        } else if (v == relOneMonth) {
            startPayment(listOfAvailableSubscription.get(0)); // pass sku name of user select subscription
        } else if (v == relSixMonth) {
            startPayment(listOfAvailableSubscription.get(1)); // pass sku name of user select subscription
        } else if (v == relTwelveMonth) {
            startPayment(listOfAvailableSubscription.get(2)); // pass sku name of user select subscription
        }
    }

    /**
     * Marks an owned plan's card with the selected background and white text. An id matching none
     * of the three leaves every card unchanged. Nothing here resets earlier highlights, so each
     * valid subscription found by getAlreadyPurchasedItem stays marked.
     */
    public void setSubscription(String productId) {
        if (productId.equalsIgnoreCase(listOfAvailableSubscription.get(0))) {
            relOneMonthBg.setBackgroundResource(R.drawable.bg_card_view_selected);
            txtOneMonthLabel.setTextColor(ContextCompat.getColor(this, R.color.whiteColor));
            txtOneMonthDescription.setTextColor(ContextCompat.getColor(this, R.color.whiteColor));
        } else if (productId.equalsIgnoreCase(listOfAvailableSubscription.get(1))) {
            relSixMonthBg.setBackgroundResource(R.drawable.bg_card_view_selected);
            txtSixMonthLabel.setTextColor(ContextCompat.getColor(this, R.color.whiteColor));
            txtSixMonthDescription.setTextColor(ContextCompat.getColor(this, R.color.whiteColor));
        } else if (productId.equalsIgnoreCase(listOfAvailableSubscription.get(2))) {
            relTwelveMonthBg.setBackgroundResource(R.drawable.bg_card_view_selected);
            txtTwelveMonthLabel.setTextColor(ContextCompat.getColor(this, R.color.whiteColor));
            txtTwelveMonthDescription.setTextColor(ContextCompat.getColor(this, R.color.whiteColor));
        }
    }
}
