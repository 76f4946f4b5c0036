/* Stand-in for the Play billing library 3.x (com.android.billingclient.api), which no registry here serves. */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
