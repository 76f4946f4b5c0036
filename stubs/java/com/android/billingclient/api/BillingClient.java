/*
 * Stand-in for the Play billing library 3.x (com.android.billingclient.api), which no registry
 * here serves: only the calls the app makes. It answers as the store does for a user who has
 * bought nothing: the connection is set up, the plans come from the product catalogue in
 * stubs/resources, no purchase is owned, and the user cancels every billing flow. Only a test's
 * own call (setStoreForTest) can change that.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    private static int setupResponseCode = BillingResponseCode.OK;
    private static List<Purchase> ownedPurchases = Collections.emptyList();

    /** For tests only: the store's answer to a connection, and the purchases it holds. */
    public static void setStoreForTest(int responseCode, List<Purchase> purchases) {
        setupResponseCode = responseCode;
        ownedPurchases = new ArrayList<>(purchases);
    }

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        final BillingResult result = new BillingResult(setupResponseCode, "");
        mainThread.post(() -> stateListener.onBillingSetupFinished(result));
    }

    /** Ends the connection: the answers it has not delivered yet are dropped. */
    public void endConnection() {
        mainThread.removeCallbacksAndMessages(null);
    }

    /**
     * The sku type is ignored, so every owned purchase comes back; the real client returns only
     * purchases of that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(ownedPurchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing-catalogue.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONArray catalogue = new JSONArray(scanner.next());
            for (int i = 0; i < catalogue.length(); i++) {
                SkuDetails details = new SkuDetails(catalogue.getJSONObject(i).toString());
                if (params.getSkuType().equals(details.getType()) && params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("The billing stand-in's catalogue can't be read", e);
        }
        mainThread.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult cancelled = new BillingResult(BillingResponseCode.USER_CANCELED, "The user cancelled " + params.getSkuDetails().getSku());
        mainThread.post(() -> listener.onPurchasesUpdated(cancelled, null));
        return cancelled;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        mainThread.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "")));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Nothing is recorded, so build works without it; the real library's build throws unless
         * pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
