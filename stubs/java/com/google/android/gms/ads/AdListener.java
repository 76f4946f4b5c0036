/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves: every ad loads at once, reported on the main thread, and showing one displays nothing. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
