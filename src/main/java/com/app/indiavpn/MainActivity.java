/*
 * Runs the app's main VPN screen. On creation it checks connectivity and asks Play Billing whether
 * a valid subscription exists, saves the result as a "paid" or "free" user type, and only then
 * builds the UI in init. init binds to OpenVPNService, registers a receiver for VPN status
 * broadcasts, fills a short country list from saved JSON and shows ads for free users. Tapping the
 * start/stop control fetches server details from the backend before starting, reuses a saved
 * config younger than 24 hours, or stops a running tunnel. Status broadcasts drive
 * changeServerStatus, and the ShowAds flag lets the code that closes the tunnel skip one
 * post-disconnect prompt in sendDisconnectStatusToServer.
 */
package com.app.indiavpn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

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
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.app.indiavpn.adapter.AdapterCountryList;
import com.app.indiavpn.inapp_purchase.Security;
import com.app.indiavpn.interfaces.onClick;
import com.app.indiavpn.interfaces.onCountrySelected;
import com.app.indiavpn.model.CountryBean;
import com.app.indiavpn.utils.AnimTransaction;
import com.app.indiavpn.utils.ApplicationGlobles;
import com.app.indiavpn.utils.MySharedPreferencesData;
import com.app.indiavpn.utils.NoInternetDialog;
import com.app.indiavpn.utils.RatingDialog;
import com.app.indiavpn.utils.UpdateDialog;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Log tag for every printLog call in this activity; it is the runtime simple class name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * countryBeanListUnstructured holds every parsed country, and countryBeanList holds the at
     * most three shown in the recycler view. The adapter is built on countryBeanList, so that list
     * is cleared and refilled in place rather than replaced.
     */
    List<CountryBean> countryBeanList = new ArrayList<>(), countryBeanListUnstructured = new ArrayList<>();
    /**
     * Matched in onActivityResult so that only a result from ServersActivity changes the selected
     * country.
     */
    private final int REQUEST_CODE_SERVER_SELECTED = 101;
    /**
     * Cleared before a disconnect the app starts itself (server switch, stop trying, auth retry,
     * cancelled subscription). sendDisconnectStatusToServer then skips the rating dialog or ad
     * once and sets it back to true.
     */
    boolean ShowAds = true;//for free users
    boolean isAuthFailedRetried = false;//the refused credentials are tried once more, until a connection succeeds
    SkuDetails skuDetailForCustomBanner = null;
    /**
     * Broadcast
     */
    public static final String BROADCAST_ACTION = "de.blinkt.openvpn.VPN_STATUS";
    /**
     * Receiver for VPN status broadcasts. init replaces it on each call and onDestroy unregisters
     * it.
     */
    BroadcastReceiver br;
    /**
     * MySharedPreferencesData
     */
    MySharedPreferencesData mySharedPreferencesData;
    /**
     * Bound to countryBeanList and notified on status changes so that rows redraw with the current
     * connection state.
     */
    AdapterCountryList adapterServer;
    /**
     * Views
     * relStartStopVPNColor > in circle inactive-active father
     * relStartStopVPN > father
     */
    RelativeLayout relStartStopVPN, relStartStopVPNColor, relGetPremium, relMore, relAdsOwnOrGoogle, relGetPremiumTop;
    /**
     * txtStopTrying appears when a connection is still being attempted 5 seconds after startVpn,
     * and tapping it aborts the attempt.
     */
    TextView txtStatus, txtCountry, txtStopTrying, txtSendLog;
    ImageView imgTopRight, imgLoadAnimation, imgOwnBanner;
    ProgressBar progressBar;
    RecyclerView rvServerList;
    View viewSeeAllLocation;
    /**
     * Ads
     */
    InterstitialAd mInterstitialAd;
    /**
     * Standard banner, shown only for free users when the banner config asks for ads that are not
     * "own ads", or when the own banner fails to set up.
     */
    AdView adViewBanner;
    /**
     * BillingClient
     */
    BillingClient billingClient;

    //------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Nothing on screen is wired here. initPurchase ends in the billing callbacks, which call
        // setStatusAndInit and then init, so views and listeners are bound only once the user type
        // is known.
        initPurchase();
    }

    /**
     * Creates the preferences wrapper and a BillingClient whose listener handles new purchases,
     * then starts the billing connection through getPurchasedSubscriptionList.
     */
    private void initPurchase() {
        // Without a connection, nothing is created and the dialog's retry action re-enters this
        // method. mySharedPreferencesData and billingClient therefore stay null until a retry
        // succeeds.
        if (!ApplicationGlobles.isConnectingToInternet(this)) {
            new NoInternetDialog(this, new onClick() {
                @Override
                public void onClickListener() {
                    initPurchase();
                }
            }).show();
            return;
        }
        mySharedPreferencesData = new MySharedPreferencesData(this);
        // This listener receives the results of flows launched by startPayment. Pending purchases
        // must be enabled before the client is built.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                // Cancelled, failed or empty updates are ignored, so the stored user type stays as
                // it was.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        ApplicationGlobles.printLog(TAG, "purchase_result>>" + purchase.toString() + "<<");
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            ApplicationGlobles.printLog(TAG, "getPurchaseState>>" + purchase.getPurchaseState() + "<<");
                            // Acknowledgement runs asynchronously and its outcome is only logged.
                            // It does not gate the signature check or the user type set below.
                            if (!purchase.isAcknowledged()) {
                                ApplicationGlobles.printLog(TAG, "isAcknowledged>>false<<");

                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            ApplicationGlobles.printLog(TAG, "onAcknowledgePurchaseResponse>> Success > " + result.getDebugMessage() + "<<");
                                        } else {
                                            ApplicationGlobles.printLog(TAG, "onAcknowledgePurchaseResponse>> Fail > " + result.getDebugMessage() + "<<");
                                        }
                                    }
                                });

                            } else {
                                ApplicationGlobles.printLog(TAG, "isAcknowledged>>true<<");
                            }
                            // The user becomes "paid" only when the signature check passes.
                            // recreate() restarts the activity, so onCreate queries billing again
                            // and init rebuilds the screen without ads.
                            if (Security.INSTANCE.isSignatureValid(purchase)) {
                                ApplicationGlobles.printLog(TAG, "isSignatureValid>>true<<");
                                mySharedPreferencesData.setUserType("paid");
                                recreate();
                            } else {
                                ApplicationGlobles.printLog(TAG, "isSignatureValid>>false<<");
                            }
                        }
                    }
                }
            }
        }).build();
        // Must run after billingClient is built, because its callbacks use the client and then
        // call setStatusAndInit, which runs init.
        getPurchasedSubscriptionList();
    }

    /**
     * Binds views, the service and the receiver, builds the country list and ads, and checks for
     * updates. The argument is true only when the stored user type has just dropped from "paid" to
     * "free".
     */
    private void init(boolean isInitAfterCancelSubscription) {
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        // mService is set asynchronously through mConnection, and closeVpn needs it to stop the
        // tunnel. BIND_AUTO_CREATE creates the service if it is not running.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // init can run again, for example after the billing service disconnects, and
        // setupServerList appends to both lists. Clearing first keeps entries from duplicating.
        countryBeanList.clear();
        countryBeanListUnstructured.clear();
        relGetPremium = findViewById(R.id.relGetPremium);
        relAdsOwnOrGoogle = findViewById(R.id.relAdsOwnOrGoogle);
        imgTopRight = findViewById(R.id.imgTopRight);
        imgLoadAnimation = findViewById(R.id.imgLoadAnimation);
        imgOwnBanner = findViewById(R.id.imgOwnBanner);
        adViewBanner = findViewById(R.id.adView);
        relMore = findViewById(R.id.relMore);
        txtStatus = findViewById(R.id.txtStatus);
        txtCountry = findViewById(R.id.txtCountry);
        txtStopTrying = findViewById(R.id.txtStopTrying);
        relStartStopVPN = findViewById(R.id.relStartStopVPN);
        relStartStopVPNColor = findViewById(R.id.relStartStopVPNColor);
        relGetPremiumTop = findViewById(R.id.relGetPremiumTop);
        progressBar = findViewById(R.id.progressBar);
        rvServerList = findViewById(R.id.rvServerList);
        viewSeeAllLocation = findViewById(R.id.viewSeeAllLocation);
        txtSendLog = findViewById(R.id.txtSendLog);
        /**
         * Broadcast
         */
        if (br != null) {//init runs again after the billing service disconnects: one receiver at a time
            try {
                unregisterReceiver(br);
            } catch (Exception e) {
            }
        }
        br = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                receiveStatus(context, intent);
            }
        };
        try {
            // Registration failures are swallowed. In that case the screen gets no status updates
            // after this point.
            registerReceiver(br, new IntentFilter(BROADCAST_ACTION));
        } catch (Exception e) {
        }

        // Broadcasts report only changes, so the current state is read once from VpnStatus to
        // paint the circle and label.
        if (checkStatus()) {
            relStartStopVPNColor.setBackgroundResource(R.drawable.circle_gradient_active_color);
            txtStatus.setText(getString(R.string.connected));
        } else {
            relStartStopVPNColor.setBackgroundResource(R.drawable.circle_gradient_inactive_color);
            txtStatus.setText(getString(R.string.disconnect));
        }
        /**
         * Country List
         */
        adapterServer = new AdapterCountryList(MainActivity.this, countryBeanList, new onCountrySelected() {
            @Override
            public void onCountrySelect(String countryName, int pos) {
                // A free user picking a paid country is sent to the premium screen, and the saved
                // selection stays unchanged.
                if ("free".equalsIgnoreCase(mySharedPreferencesData.getUserType()) && "paid".equalsIgnoreCase(countryBeanList.get(pos).getFree_paid())) {
                    startActivity(new Intent(MainActivity.this, GetPremiumActivity.class));
                    AnimTransaction.animateSlideUp(MainActivity.this);
                    return;
                }
                mySharedPreferencesData.setSelectedServerCountryName(countryBeanList.get(pos).getCountry());
                mySharedPreferencesData.setSelectedCountryType(countryBeanList.get(pos).getFree_paid());
                // An empty config makes the start/stop click below fetch fresh server details for
                // the newly chosen country.
                mySharedPreferencesData.setSelectedServerContent("");
                setupServer(true);//select
                // When a tunnel was up, setupServer has just closed it. Clearing ShowAds keeps
                // that disconnect from showing a rating dialog or ad.
                if (VpnStatus.isVPNActiveLatest()) {
                    ShowAds = false;
                }
                // performClick runs onClick for the start control, so the new country connects at
                // once. With the config empty, it goes through showConnectAds and
                // getDetailOfCountryServer.
                relStartStopVPN.performClick();
                adapterServer.notifyDataSetChanged();
            }
        });
        /**
         * Reset the selected server and disconnect after the subscription was cancelled
         */
        if (isInitAfterCancelSubscription) {
            relStartStopVPNColor.setBackgroundResource(R.drawable.circle_gradient_inactive_color);
            txtStatus.setText(getString(R.string.disconnect));
            mySharedPreferencesData.setSelectedServerCountryName("");
            mySharedPreferencesData.setSelectedCountryType("");
            mySharedPreferencesData.setSelectedServerContent("");
            // With the country name also cleared, setupServerList below selects the first free
            // country again, so no paid location is kept.
            mySharedPreferencesData.setSelectedServerId("");

            // closeVpn acts only once mService has been set by the asynchronous bind above.
            // Running it 1500 ms later, instead of immediately, gives that connection time to
            // arrive.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The disconnect is app-driven, so the next disconnect report skips its
                    // prompt.
                    ShowAds = false;
                    closeVpn();
                }
            }, 1500);
        }
        // Every click below goes to onClick, which tells the views apart by identity.
        rvServerList.setAdapter(adapterServer);
        viewSeeAllLocation.setOnClickListener(this);
        relGetPremium.setOnClickListener(this);
        relMore.setOnClickListener(this);
        relStartStopVPN.setOnClickListener(this);
        relGetPremiumTop.setOnClickListener(this);
        txtStopTrying.setOnClickListener(this);
        /**
         * Logs
         */
        ApplicationGlobles.printLog(TAG, "AndroidId>>" + ApplicationGlobles.Companion.androidId(this));
        /**
         * Servers
         */
        setupServerList();
        // A stored server id or a stored country name is enough to show the saved location.
        // setupServer(false) only updates txtCountry and leaves the tunnel alone.
        if (mySharedPreferencesData.getSelectedServerId().length() > 0) {
            setupServer(false);//not select
        } else if (mySharedPreferencesData.getSelectedServerCountryName().length() > 0) {
            setupServer(false);//not select
        }
        /**
         * Animation
         */
        try {
            // This GIF is the overlay that showProgressBar reveals while connecting. Load failures
            // are ignored and leave the view empty.
            Glide.with(MainActivity.this).asGif().load(R.drawable.connect_animation).into(imgLoadAnimation);
        } catch (Exception e) {
        }
        /**
         * Ads
         */
        if ("free".equalsIgnoreCase(mySharedPreferencesData.getUserType())) {
            relGetPremium.setVisibility(View.VISIBLE);
            imgTopRight.setImageResource(R.drawable.ic_premium);
            // The app-open ad uses a full-screen CustomAdsActivity for own ads and an interstitial
            // otherwise.
            if ("1".equalsIgnoreCase(ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getAppOpenAdsData(), "show_status"))) {//1(Show ads)
                if ("own ads".equalsIgnoreCase(ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getAppOpenAdsData(), "custom_google"))) {//own ads
                    openCustomAdActivity(
                            ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getAppOpenAdsData(), "plan_id_google"),
                            ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getAppOpenAdsData(), "UpperText_android"),
                            ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getAppOpenAdsData(), "MiddleText_android"),
                            ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getAppOpenAdsData(), "BottomText_android"),
                            ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getAppOpenAdsData(), "google_image"),
                            ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getAppOpenAdsData(), "bg_color"),
                            ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getAppOpenAdsData(), "close_button_color"));
                } else {//google ads
                    showFullScreenAd();
                }
            }
            if ("1".equalsIgnoreCase(ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getBannerAdsData(), "show_status"))) {//1(Show ads)
                // When banner ads are on, the get-premium entry is hidden and the banner area at
                // relAdsOwnOrGoogle takes its place.
                relGetPremium.setVisibility(View.GONE);
                if ("own ads".equalsIgnoreCase(ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getBannerAdsData(), "custom_google"))) {//own ads
                    String subscriptionId = ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getBannerAdsData(), "plan_id_google");
                    String imgUrl = ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getBannerAdsData(), "google_image");
                    String bgColor = ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getBannerAdsData(), "bg_color");
                    adViewBanner.setVisibility(View.GONE);
                    imgOwnBanner.setVisibility(View.VISIBLE);
                    // Color.parseColor throws IllegalArgumentException on an unparseable color
                    // string. The catch then shows and loads the standard banner instead.
                    try {
                        Glide.with(MainActivity.this).load(imgUrl).into(imgOwnBanner);
                        relAdsOwnOrGoogle.setBackgroundColor(Color.parseColor(bgColor));
                        relAdsOwnOrGoogle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the own banner starts the subscription purchase for the
                                // plan id from the banner config.
                                startPayment(subscriptionId);
                            }
                        });
                    } catch (Exception e) {
                        adViewBanner.setVisibility(View.VISIBLE);
                        loadAd(adViewBanner);
                    }
                } else {//google ads
                    adViewBanner.setVisibility(View.VISIBLE);
                    loadAd(adViewBanner);
                }
            } else {//0(Hide ads)
                adViewBanner.setVisibility(View.GONE);
                imgOwnBanner.setVisibility(View.GONE);
            }
        } else {
            // For paid users, the top-right icon switches to a location icon, and onClick opens
            // the server list from it instead of the premium screen.
            imgTopRight.setImageResource(R.drawable.ic_location);
            adViewBanner.setVisibility(View.GONE);
            imgOwnBanner.setVisibility(View.GONE);
            relGetPremium.setVisibility(View.GONE);
        }
        // Runs on every init. A newer remote version shows the update dialog and closes any
        // running tunnel.
        checkIfAppIsUpToDate();//for force update
    }

    private void checkIfAppIsUpToDate() {
        // The response is expected as JSON with a "success" field and a "data.androidVersion"
        // field.
        AndroidNetworking.post("https://raw.githubusercontent.com/sample-dev/sample-repo/master/version").setTag("Check Update").setPriority(Priority.HIGH)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ApplicationGlobles.printLog(TAG, "checkIfAppIsUpToDate>>" + response.toString());
                    if (response.getString("success").equalsIgnoreCase("1")) {
                        // optString defaults to "1" when the field is missing, which does not
                        // exceed 15, so no dialog appears. A non-numeric value throws
                        // NumberFormatException and reaches the catch toast.
                        int latestVersionCode = Integer.parseInt(response.getJSONObject("data").optString("androidVersion", "1"));
                        // For example, androidVersion "16" gives 16 > 15, so the dialog shows and
                        // an active VPN is closed. "15" or lower does nothing.
                        if (15 < latestVersionCode) {
                            // isFinishing guards against showing a dialog on an activity that is
                            // going away, which Android rejects with a window token error.
                            if (!MainActivity.this.isFinishing())
                                new UpdateDialog(MainActivity.this).show();
                            //disconnect vpn if connected
                            if (checkStatus()) {
                                // ShowAds is not cleared here, so for a free user the delayed
                                // disconnect report may still show a rating dialog or ad.
                                closeVpn();
                            }
                        }
                    } else {
                        ApplicationGlobles.showToast(MainActivity.this, response.getString("message"));
                    }
                } catch (Exception e) {
                    ApplicationGlobles.showToast(MainActivity.this, e.toString());
                }
            }

            @Override
            public void onError(ANError anError) {
                hideProgressBar();
            }
        });
    }

    /**
     * Queries one subscription id and launches the Play purchase flow for each returned entry. The
     * outcome arrives in the PurchasesUpdatedListener built in initPurchase.
     */
    private void startPayment(String subscriptionId) {
        // The SUBS type matches the queryPurchases(SUBS) check in getPurchasedSubscriptionList.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(subscriptionId)).setType(BillingClient.SkuType.SUBS).build();
        ApplicationGlobles.printLog(TAG, "querySkuDetailsAsync for subs");
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuSubsDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // A non-OK result is only logged, and an empty list launches nothing, so the
                    // user sees no purchase screen in either case.
                    if (!skuSubsDetailsList.isEmpty()) {
                        for (SkuDetails skuSubsDetails : skuSubsDetailsList) {
                            ApplicationGlobles.printLog(TAG, "Here is details of available subscription>> originalJson >>" + skuSubsDetails.getOriginalJson());
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuSubsDetails).build();
                            billingClient.launchBillingFlow(MainActivity.this, flowParams);
                        }
                    }
                } else {
                    ApplicationGlobles.printLog(TAG, "billingResult not ok due to : " + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Sends the ad config to CustomAdsActivity under its extra keys. Note that MiddleText travels
     * as "centerText", and every value is passed through unchecked.
     */
    private void openCustomAdActivity(String subscriptionId, String upperText, String MiddleText, String BottomText, String imgUrl, String bgColor, String closeButtonColor) {
        Intent intent = new Intent(this, CustomAdsActivity.class);
        intent.putExtra("subscriptionId", subscriptionId);
        intent.putExtra("upperText", upperText);
        intent.putExtra("centerText", MiddleText);
        intent.putExtra("bottomText", BottomText);
        intent.putExtra("imageURL", imgUrl);
        intent.putExtra("backgroundColor", bgColor);
        intent.putExtra("closeButtonColor", closeButtonColor);
        startActivity(intent);
    }

    /**
     * load ads
     */
    private void loadAd(AdView ad) {
        // Every callback only logs, so a failed banner leaves the view empty without a fallback.
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ApplicationGlobles.printLog(TAG, "loadAd->onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                ApplicationGlobles.printLog(TAG, "loadAd->onAdFailedToLoad->" + errorCode);
            }

            @Override
            public void onAdOpened() {
                ApplicationGlobles.printLog(TAG, "loadAd->onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                ApplicationGlobles.printLog(TAG, "loadAd->onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                ApplicationGlobles.printLog(TAG, "loadAd->onAdClosed");
            }
        });
        // A default request. The ad unit comes from the AdView in the layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);
    }

    /**
     * Creates a new interstitial on each call and shows it as soon as it loads, so the ad appears
     * whenever loading finishes.
     */
    private void showFullScreenAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id_for_full_screen));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Guard against showing an ad that reports it is not ready.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });
    }

    /**
     * After 5000 ms, shows the stop-trying text if the VPN is still connecting. LEVEL_CONNECTED or
     * a tap on the text hides it again.
     */
    private void start5SecondsTimer() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from the status check are swallowed, so the text simply stays
                    // hidden.
                    if (VpnStatus.isVPNConnecting()) {
                        txtStopTrying.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }
        }, 5000);
    }

    /**
     * Method to set up the list of VPN servers.
     * parse the json of savedList to arrayList
     */
    private void setupServerList() {
        // The saved list is a JSON array of objects with free_paid, country and country_flag. A
        // missing key throws JSONException, caught at the end, leaving whatever was parsed before
        // it.
        try {
            /**
             *  only free and paid
             *
             * from saved json string
             */
            JSONArray jsonArray = new JSONArray(mySharedPreferencesData.getCountriesList());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                CountryBean jsonBean = new CountryBean();
                jsonBean.setFree_paid(jsonObject.getString("free_paid"));// for display, free or paid
                jsonBean.setCountry(jsonObject.getString("country"));// for display
                jsonBean.setCountry_flag(jsonObject.getString("country_flag"));// for display
                // Signal quality picks the strength image: 3 for paid countries, 2 for every other
                // value.
                if (jsonObject.getString("free_paid").equalsIgnoreCase("paid")) {
                    jsonBean.setSignalQuality(3); // for display, which strength image of server country will show
                } else {
                    jsonBean.setSignalQuality(2); // for display, which strength image of server country will show
                }
                countryBeanListUnstructured.add(jsonBean);
            }
            /**
             * countryBeanList for recycler view
             *
             * show maximum 3 servers
             * free servers are added first, then paid servers fill the remaining places
             */
            for (int i = 0; i < countryBeanListUnstructured.size(); i++) {
                // Uses contains rather than equals, so any free_paid value holding "free" counts
                // as free.
                if (countryBeanListUnstructured.get(i).getFree_paid().contains("free")) {
                    countryBeanList.add(countryBeanListUnstructured.get(i));
                    // The size check comes before the initial selection, but only the first free
                    // country matters there. For example, with free countries A, B and C and no
                    // selection, A is added and selected, B is added, then C reaches size 3 and
                    // the loop breaks.
                    if (countryBeanList.size() == 3)
                        break;
                    /**
                     * Initial select
                     * when no country is selected yet, take the first free one
                     */
                    if (mySharedPreferencesData.getSelectedServerCountryName().length() < 1) {
                        mySharedPreferencesData.setSelectedServerCountryName(countryBeanListUnstructured.get(i).getCountry());
                        mySharedPreferencesData.setSelectedCountryType(countryBeanListUnstructured.get(i).getFree_paid());
                        setupServer(false);//not select
                    }
                }
            }
            // Paid countries fill the remaining places in list order. For example, one free
            // country plus five paid ones shows the free one and the first two paid.
            if (countryBeanList.size() < 3) {
                for (int i = 0; i < countryBeanListUnstructured.size(); i++) {
                    if (countryBeanListUnstructured.get(i).getFree_paid().contains("paid")) {
                        countryBeanList.add(countryBeanListUnstructured.get(i));
                        if (countryBeanList.size() == 3)
                            break;
                    }
                }
            }
            ApplicationGlobles.printLog(TAG, "countryBeanList size >> " + countryBeanList.size());
        } catch (Exception e) {
            ApplicationGlobles.printLogException(TAG, "setupServerList>>catch>> " + e.toString(), e);
        }
    }

    /**
     * Method to set up the selected server of VPN.
     * if vpn is connected, close it
     *
     * @param byClick true when the user picked a country from the list or from ServersActivity
     */
    private void setupServer(boolean byClick) {
        // byClick true resets the circle and label and closes an active tunnel. false only updates
        // the country label.
        ApplicationGlobles.printLog(TAG, "setupServer>>byClick>> " + byClick);
        txtCountry.setText(mySharedPreferencesData.getSelectedServerCountryName());
        if (byClick) {
            /**
             * while user change server location
             */
            relStartStopVPNColor.setBackgroundResource(R.drawable.circle_gradient_inactive_color);
            txtStatus.setText(getString(R.string.disconnect));
            // checkStatus reads VpnStatus.isVPNActive, so closeVpn runs only when a tunnel is
            // active or starting.
            if (checkStatus()) {
                closeVpn();
            }
        }
    }

    /**
     * Method to get the server details of the selected country
     */
    public void getDetailOfCountryServer() {
        // Callbacks that stop without connecting hide the progress bar. The success path that
        // starts the VPN leaves it visible until a status broadcast hides it.
        showProgressBar();
        ApplicationGlobles.printLog(TAG, "getDetailOfCountryServer>> WebApis.SERVER_DETAIL : https://admin.vpnbackend.example/api/country_server_details.php");
        ApplicationGlobles.printLog(TAG, "getDetailOfCountryServer>> type : " + mySharedPreferencesData.getSelectedCountryType());
        ApplicationGlobles.printLog(TAG, "getDetailOfCountryServer>> country : " + mySharedPreferencesData.getSelectedServerCountryName());
        // The body carries the selected type and country from preferences, which the caller sets
        // before this request.
        AndroidNetworking.post("https://admin.vpnbackend.example/api/country_server_details.php").addBodyParameter("type", mySharedPreferencesData.getSelectedCountryType()).addBodyParameter("country", mySharedPreferencesData.getSelectedServerCountryName())
                .setTag("Server Detail").setPriority(Priority.HIGH)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // the response carries the server credentials, so only the status is logged
                    ApplicationGlobles.printLog(TAG, "getDetailOfServer>>" + mySharedPreferencesData.getSelectedServerId() + ">>" + response.optString("success"));
                    // Any "success" other than "1" toasts the server's message and changes no
                    // stored server data.
                    if (response.getString("success").equalsIgnoreCase("1")) {
                        JSONObject jsonObject = response.getJSONObject("User");

                        // server response result
                        mySharedPreferencesData.setLastTimeOfFileSync(System.currentTimeMillis() + "");
                        mySharedPreferencesData.setSelectedServerId(jsonObject.getString("id"));
                        mySharedPreferencesData.setSelectedServerIP(jsonObject.getString("ip"));
                        mySharedPreferencesData.setSelectedServerCountryName(jsonObject.getString("country"));
                        mySharedPreferencesData.setSelectedCountryType(jsonObject.getString("free_paid"));
                        mySharedPreferencesData.setSelectedServerUserName(jsonObject.getString("username"));
                        mySharedPreferencesData.setSelectedServerPassword(jsonObject.getString("password"));
                        // file_content is the VPN configuration text that startVpn later passes to
                        // OpenVpnApi together with the username and password stored above.
                        mySharedPreferencesData.setSelectedServerContent(jsonObject.getString("file_content"));

                        // With no active tunnel, it connects and schedules the connect report.
                        // Otherwise the running tunnel is closed instead of a second one being
                        // started.
                        if (!checkStatus()) {
                            startVpn(true, true);
                        } else {
                            hideProgressBar();
                            closeVpn();
                        }
                    } else {
                        hideProgressBar();
                        ApplicationGlobles.showToast(MainActivity.this, response.getString("message"));
                    }
                } catch (Exception e) {
                    hideProgressBar();
                    ApplicationGlobles.showToast(MainActivity.this, e.toString());
                }
            }

            @Override
            public void onError(ANError anError) {
                hideProgressBar();
            }
        });
    }


    /**
     * Holds the OpenVPNService instance while bound. The cast to LocalBinder relies on the service
     * returning that binder type from onBind.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            mService = binder.getService();
            ApplicationGlobles.printLog(TAG, "Connection Status>> true");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            ApplicationGlobles.printLog(TAG, "Connection Status>> false");
        }
    };

    /**
     * The "status" extra carries the name of a VpnStatus.ConnectionStatus constant, which valueOf
     * turns back into the enum.
     */
    private void receiveStatus(Context context, Intent intent) {
        String status = intent.getStringExtra("status");
        //De.blinkt.openvpn.core.VpnStatus.ConnectionStatus
        changeServerStatus(VpnStatus.ConnectionStatus.valueOf(status));
    }

    /**
     * Used both to paint the initial state and to decide between connecting and closing.
     */
    public boolean checkStatus() {
        return VpnStatus.isVPNActive();
    }

    /**
     * Returns true when the last server sync is under 24 whole hours old. An empty or unparseable
     * stored time counts as stale.
     */
    private boolean checkIfFileIsInValidTime() {

        String checkDate = mySharedPreferencesData.getLastTimeOfFileSync();
        if (checkDate == null || checkDate.length() < 1) {
            return false;
        } else {
            try {
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                calendar.setTimeInMillis(Long.parseLong(checkDate));
                // Example: a sync 10 hours ago gives 10, which is valid, and one 30 hours ago
                // gives 30, which is stale. Because toHours truncates, 23 h 59 min still counts as
                // 23 and is valid.
                if (getDifferenceInHour(calendar.getTime()) < 24) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Returns whole hours from d2 until now, truncated. A d2 in the future gives a negative value,
     * which the caller counts as valid.
     */
    private long getDifferenceInHour(Date d2) {
        try {
            Date d1 = new Date();
            return TimeUnit.MILLISECONDS.toHours(d1.getTime() - d2.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            // 25 exceeds the 24-hour limit, so any failure here makes the caller treat the saved
            // config as stale.
            return 25;
        }
    }


    @Override
    protected void onDestroy() {
        try {
            // Unbinding throws if init never ran, for example when the user left the offline
            // dialog, so the exception is swallowed.
            unbindService(mConnection);
        } catch (Exception e) {
        }
        try {
            // br is null or was never registered in the same case, so this failure is swallowed
            // too.
            unregisterReceiver(br);
        } catch (Exception e) {
        }
        // billingClient is null when initPurchase returned early while offline.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }

    /**
     * Set and cleared by mConnection, and null until the bind completes. closeVpn uses it to reach
     * the management interface.
     */
    protected OpenVPNService mService;

    /**
     * Maps each broadcast level to the circle, label, progress overlay and list refresh. Levels
     * without their own case change only the circle.
     */
    private void changeServerStatus(VpnStatus.ConnectionStatus status) {
        ApplicationGlobles.printLog(TAG, "Status_inside>> " + status);
        switch (status) {
            case LEVEL_NOTCONNECTED:
                hideProgressBar();
                if (adapterServer != null) {
                    adapterServer.notifyDataSetChanged();
                }
                relStartStopVPNColor.setBackgroundResource(R.drawable.circle_gradient_inactive_color);
                txtStatus.setText(getString(R.string.disconnect));
                break;
            case LEVEL_AUTH_FAILED:
                // Retries the stored credentials once, only while online. The retry skips the
                // connect report, and ShowAds is cleared so the next disconnect report skips its
                // prompt.
                if (!isAuthFailedRetried && ApplicationGlobles.isConnectingToInternet(MainActivity.this)) {
                    isAuthFailedRetried = true;
                    ShowAds = false;
                    startVpn(false, false);
                }
                break;
            case LEVEL_CONNECTED:
                // A successful connection allows the one auth retry again on a later failure.
                isAuthFailedRetried = false;
                hideProgressBar();
                txtStopTrying.setVisibility(View.INVISIBLE);
                relStartStopVPNColor.setBackgroundResource(R.drawable.circle_gradient_active_color);
                txtStatus.setText(getString(R.string.connected));
                if (adapterServer != null) {
                    adapterServer.notifyDataSetChanged();
                }
                break;
            case LEVEL_START:
                showProgressBar();
                if (adapterServer != null) {
                    adapterServer.notifyDataSetChanged();
                }
                txtStatus.setText(getString(R.string.connecting));
                break;
            default:
                // The label and progress overlay keep their last state for these levels.
                relStartStopVPNColor.setBackgroundResource(R.drawable.circle_gradient_inactive_color);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each view is matched by reference against the fields bound in init.
        if (v == viewSeeAllLocation) {
            startActivityForResult(new Intent(MainActivity.this, ServersActivity.class), REQUEST_CODE_SERVER_SELECTED);
            AnimTransaction.animateSlideLeft(MainActivity.this);
        } else if (v == relGetPremium) {
            startActivity(new Intent(MainActivity.this, GetPremiumActivity.class));
            AnimTransaction.animateSlideUp(MainActivity.this);
        } else if (v == relGetPremiumTop) {
            // This icon has two roles, matching the image set in init: the premium screen for free
            // users and the server list for paid ones.
            if ("free".equalsIgnoreCase(mySharedPreferencesData.getUserType())) {
                startActivity(new Intent(MainActivity.this, GetPremiumActivity.class));
                AnimTransaction.animateSlideUp(MainActivity.this);
            } else {
                startActivityForResult(new Intent(MainActivity.this, ServersActivity.class), REQUEST_CODE_SERVER_SELECTED);
                AnimTransaction.animateSlideLeft(MainActivity.this);
            }
        } else if (v == relMore) {
            startActivity(new Intent(MainActivity.this, ProfileActivity.class));
            AnimTransaction.animateSlideRight(MainActivity.this);
        } else if (v == txtStopTrying) {
            // Aborts a slow connection. ShowAds is cleared so the resulting disconnect shows no
            // prompt.
            txtStopTrying.setVisibility(View.INVISIBLE);
            ShowAds = false;
            closeVpn();
        } else if (v == relStartStopVPN) {
            // Offline, the dialog's retry clicks the control again, so the whole check repeats.
            if (!ApplicationGlobles.isConnectingToInternet(this)) {
                new NoInternetDialog(this, new onClick() {
                    @Override
                    public void onClickListener() {
                        relStartStopVPN.performClick();
                    }
                }).show();
                return;
            }
            relStartStopVPN.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.view_clicked));
            // An empty config means no server details are saved yet for this selection, so they
            // are fetched before connecting.
            if (mySharedPreferencesData.getSelectedServerContent().length() < 1) {//initial or delete from ServerActivity
                showConnectAds();
                getDetailOfCountryServer();
            } else {
                if (!checkStatus()) {
                    // A config synced under 24 hours ago is reused without a network call.
                    if (checkIfFileIsInValidTime()) {
                        showProgressBar();
                        showConnectAds();
                        startVpn(true, true);
                    } else {
                        // The stale config is cleared first, so if the fetch fails, the next tap
                        // fetches again instead of reusing it.
                        mySharedPreferencesData.setSelectedServerContent("");
                        showConnectAds();
                        getDetailOfCountryServer();
                    }
                } else {
                    closeVpn();
                }
            }
        }
    }

    private void showConnectAds() {
        // prepare returns null only when VPN permission is already granted. Otherwise no connect
        // ad is shown on this tap.
        if (VpnService.prepare(this) == null) {
            if ("free".equalsIgnoreCase(mySharedPreferencesData.getUserType())) {
                if ("1".equalsIgnoreCase(ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getConnectAdsData(), "show_status"))) {//1(Show ads)
                    if ("own ads".equalsIgnoreCase(ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getConnectAdsData(), "custom_google"))) {//own ads
                        openCustomAdActivity(
                                ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getConnectAdsData(), "plan_id_google"),
                                ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getConnectAdsData(), "UpperText_android"),
                                ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getConnectAdsData(), "MiddleText_android"),
                                ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getConnectAdsData(), "BottomText_android"),
                                ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getConnectAdsData(), "google_image"),
                                ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getConnectAdsData(), "bg_color"),
                                ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getConnectAdsData(), "close_button_color"));
                    } else {//google ads
                        showFullScreenAd();
                    }
                }
            }

        }
    }

    /**
     * Method to reset the selected server and start the VPN service
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data is read only on RESULT_OK from the server picker, so a cancelled picker changes
        // nothing.
        if (requestCode == REQUEST_CODE_SERVER_SELECTED && resultCode == Activity.RESULT_OK) {
            // ServersActivity returns the choice in the "country_name" and "country_type" extras.
            // The steps after that mirror the adapter's selection callback.
            mySharedPreferencesData.setSelectedServerCountryName(data.getStringExtra("country_name"));
            mySharedPreferencesData.setSelectedCountryType(data.getStringExtra("country_type"));
            mySharedPreferencesData.setSelectedServerContent("");
            setupServer(true);//select
            if (VpnStatus.isVPNActiveLatest()) {
                ShowAds = false;
            }
            relStartStopVPN.performClick();
            adapterServer.notifyDataSetChanged();
        }
    }

    /**
     * Method for stop vpn connection
     */
    private void closeVpn() {
        // The profile is marked disconnected even when the service is not bound and the tunnel
        // cannot be stopped below.
        ProfileManager.setConntectedVpnProfileDisconnected(MainActivity.this);
        // Without a bound service or a management interface, nothing is stopped and no disconnect
        // report is sent.
        if (mService != null && mService.getManagement() != null) {
            mService.getManagement().stopVPN(false);
            relStartStopVPNColor.setBackgroundResource(R.drawable.circle_gradient_inactive_color);
            txtStatus.setText(getString(R.string.disconnect));
            // The disconnect report, along with any rating dialog or ad it shows, follows 3000 ms
            // after the stop request.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendDisconnectStatusToServer();
                }
            }, 3000);
        }
    }

    /**
     * Shows both the progress bar and the connecting GIF overlay.
     */
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        imgLoadAnimation.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        imgLoadAnimation.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void startVpn(boolean isConnectLogShouldSendToServer, boolean isShowConnecting) {
        // Starts the stop-trying timer before the connection attempt.
        start5SecondsTimer();
        final String vpnServerConfigString = mySharedPreferencesData.getSelectedServerContent();
        try {
            // Uses the config, username and password saved by getDetailOfCountryServer. The second
            // argument is not read here.
            OpenVpnApi.startVpn(MainActivity.this, vpnServerConfigString, mySharedPreferencesData.getSelectedServerUserName(), mySharedPreferencesData.getSelectedServerPassword());
            // Only first attempts report the connection. The auth retry passes false, so no
            // duplicate report is sent.
            if (isConnectLogShouldSendToServer) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendConnectStatusToServer();
                    }
                }, 3000);
            }
        } catch (RemoteException e) {
            // A RemoteException is shown as a config parsing error and clears the progress
            // overlay.
            Toast.makeText(MainActivity.this, "Default certificate file parsing error", Toast.LENGTH_LONG).show();
            hideProgressBar();
        }
    }

    /**
     * Reports the server id, device id, country and country type. The response is only logged and
     * errors are ignored.
     */
    public void sendConnectStatusToServer() {
        AndroidNetworking.post("https://admin.vpnbackend.example/api/connect.php").addBodyParameter("server_id", mySharedPreferencesData.getSelectedServerId())
                .addBodyParameter("uid", "" + ApplicationGlobles.Companion.androidId(MainActivity.this))
                .addBodyParameter("country", mySharedPreferencesData.getSelectedServerCountryName())
                .addBodyParameter("status", mySharedPreferencesData.getSelectedCountryType())
                .setTag("Send Connect Status To Server").setPriority(Priority.HIGH)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                ApplicationGlobles.printLog(TAG, "sendConnectStatusToServer>>" + response.toString());
            }

            @Override
            public void onError(ANError anError) {

            }
        });
    }

    public void sendDisconnectStatusToServer() {
        // Only free users get a post-disconnect prompt. Paid users go straight to the report
        // below.
        if ("free".equalsIgnoreCase(mySharedPreferencesData.getUserType())) {
            if (ShowAds) {
                // While the stored rating count is below 3 (0, 1 or 2), a rating dialog shows
                // instead of an ad. From 3 on, the disconnect ad config decides.
                if (mySharedPreferencesData.getRatingPopupTime() < 3) {
                    if (!MainActivity.this.isFinishing())
                        new RatingDialog(MainActivity.this).show();
                } else {
                    if ("1".equalsIgnoreCase(ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getDisconnectAdsData(), "show_status"))) {//1(Show ads)
                        if ("own ads".equalsIgnoreCase(ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getDisconnectAdsData(), "custom_google"))) {//own ads
                            openCustomAdActivity(
                                    ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getDisconnectAdsData(), "plan_id_google"),
                                    ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getDisconnectAdsData(), "UpperText_android"),
                                    ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getDisconnectAdsData(), "MiddleText_android"),
                                    ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getDisconnectAdsData(), "BottomText_android"),
                                    ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getDisconnectAdsData(), "google_image"),
                                    ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getDisconnectAdsData(), "bg_color"),
                                    ApplicationGlobles.Companion.getValueOf("" + mySharedPreferencesData.getDisconnectAdsData(), "close_button_color"));
                        } else {//google ads
                            showFullScreenAd();
                        }
                    }
                }
            } else {
                // A skipped prompt re-arms the flag. For example, after a server switch the first
                // disconnect shows nothing and the next manual one shows the prompt again.
                ShowAds = true;
            }
        }
        // Sent on every disconnect report for both user types, with only the device id.
        AndroidNetworking.post("https://admin.vpnbackend.example/api/disconnect.php").addBodyParameter("uid", "" + ApplicationGlobles.Companion.androidId(MainActivity.this))
                .setTag("Send Disconnect Status To Server").setPriority(Priority.HIGH)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                ApplicationGlobles.printLog(TAG, "sendDisconnectStatusToServer>>" + response.toString());
            }

            @Override
            public void onError(ANError anError) {

            }
        });
    }

    /**
     * get Purchased Subscription List
     */
    public void getPurchasedSubscriptionList() {
        ApplicationGlobles.printLog(TAG, "ML-> getPurchasedSubscriptionList");
        // Connects to Play Billing. Every path through these callbacks that calls setStatusAndInit
        // ends in init.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                ApplicationGlobles.printLog(TAG, "ML-> onBillingSetupFinished --> " + billingResult.getResponseCode());
                final int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Reads the subscriptions the billing client already knows, synchronously,
                    // once setup is OK.
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    List<Purchase> myPurchases = purchasesResult.getPurchasesList();
                    if (myPurchases != null) {
                        if (myPurchases.size() >= 1) {
                            // Only the first purchase in the list is examined.
                            if (myPurchases.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (!myPurchases.get(0).isAcknowledged()) {
                                    ApplicationGlobles.printLog(TAG, "isAcknowledged>>false<<");

                                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(myPurchases.get(0).getPurchaseToken()).build();
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult result) {
                                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                ApplicationGlobles.printLog(TAG, "onAcknowledgePurchaseResponse>> Success > " + result.getDebugMessage() + "<<");
                                            } else {
                                                ApplicationGlobles.printLog(TAG, "onAcknowledgePurchaseResponse>> Fail > " + result.getDebugMessage() + "<<");
                                            }
                                        }
                                    });


                                } else {
                                    ApplicationGlobles.printLog(TAG, "isAcknowledged>>true<<");
                                }
                                // Signature validity alone decides "paid" here. Acknowledgement
                                // above runs separately, and its result is only logged.
                                if (Security.INSTANCE.isSignatureValid(myPurchases.get(0))) {// if purchase signature is valid
                                    setStatusAndInit("paid");
                                } else {
                                    setStatusAndInit("free");
                                }
                            } else {
                                setStatusAndInit("free");
                            }
                        } else {
                            setStatusAndInit("free");
                        }
                    } else {
                        setStatusAndInit("free");
                    }
                } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                    setStatusAndInit("free");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                ApplicationGlobles.printLog(TAG, "ML-> onBillingSetupFinished");
                // Because this sets "free", a stored "paid" type makes setStatusAndInit take the
                // cancelled-subscription path, and init runs again even if it already ran.
                setStatusAndInit("free");
            }
        });
    }

    /**
     * Saves the new user type and runs init. For example, stored "paid" with new "free" passes
     * true, while stored "free" with new "paid", or "free" again, passes false.
     */
    private void setStatusAndInit(String newStatus) {
        boolean isInitAfterCancelSubscription = false;
        if ("paid".equalsIgnoreCase(mySharedPreferencesData.getUserType()) && newStatus.equalsIgnoreCase("free")) {// if already paid and new status is free, init after cancel
            isInitAfterCancelSubscription = true;
        }
        mySharedPreferencesData.setUserType(newStatus);
        init(isInitAfterCancelSubscription);
    }
}
