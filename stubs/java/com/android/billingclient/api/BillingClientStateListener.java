/* Stand-in for the Play billing library 3.x (com.android.billingclient.api), which no registry here serves. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
