/*
 * Checks what the home screen shows after splash. That covers the country rows with their paid
 * markers, signal bars and flags; the kept selection; the downgrade of a paid user who is no
 * longer paid; a purchase the app rejects; and the app-open and banner ads, which follow the ad
 * settings saved in preferences. Several tests change preferences between splash() and home(next),
 * so MainActivity is built on the changed values.
 */
package com.app.indiavpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

import de.blinkt.openvpn.core.VpnStatus;

public class HomeTest extends AppTestBase {

    @Test
    public void homeListsThreeCountriesFreeFirstAndSelectsTheFirstFree() throws Exception {
        MainActivity main = home();

        assertEquals("Disconnect", main.txtStatus.getText().toString());
        assertEquals("India", main.txtCountry.getText().toString());
        assertEquals("free", prefs.getSelectedCountryType());
        // Free countries come first: India and Germany have hidden paid markers and the disabled
        // third bar, while United States shows both the marker and the third signal bar.
        assertEquals(3, rows(main).getChildCount());
        String[] expected = {"India", "Germany", "United States"};
        int[] paidMarker = {View.INVISIBLE, View.INVISIBLE, View.VISIBLE};
        int[] thirdBar = {R.drawable.ic_disable_network, R.drawable.ic_disable_network, R.drawable.ic_signal_three};
        for (int i = 0; i < 3; i++) {
            View row = rows(main).getChildAt(i);
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.txtCountry)).getText().toString());
            assertEquals(paidMarker[i], row.findViewById(R.id.imgPaidSign).getVisibility());
            ImageView bar = row.findViewById(R.id.imgSignalThree);
            assertEquals(thirdBar[i], shadowOf(bar.getDrawable()).getCreatedFromResId());
            ImageView flag = row.findViewById(R.id.imgFlag);
            // Flags load after the rows are shown, so each row waits in real time for its image.
            AppHost.idleUntil(() -> flag.getDrawable() != null);
        }
    }

    @Test
    public void aSelectedCountryIsKept() throws Exception {
        Intent next = splash();
        // Set after splash and before home, so MainActivity builds with this selection and keeps
        // it instead of picking the first free country.
        prefs.setSelectedServerCountryName("Germany");
        prefs.setSelectedCountryType("free");

        assertEquals("Germany", home(next).txtCountry.getText().toString());
    }

    @Test
    public void paidTurningFreeResetsTheServerAndDisconnects() throws Exception {
        Intent next = splash();
        // A paid user on a paid country with a saved config and a connected VPN. Home turns the
        // user free, clears the saved server, falls back to India, and disconnects only once the
        // looper clock moves 1500 ms.
        prefs.setUserType("paid");
        prefs.setSelectedServerCountryName("Singapore");
        prefs.setSelectedCountryType("paid");
        saveConfig(CONFIG, HOUR);
        VpnStatus.updateState(app, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);

        MainActivity main = home(next);
        assertEquals("free", prefs.getUserType());
        assertEquals("", prefs.getSelectedServerId());
        assertEquals("", prefs.getSelectedServerContent());
        assertEquals("India", main.txtCountry.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(VpnStatus.isVPNActive());
        assertEquals("Disconnect", main.txtStatus.getText().toString());
    }

    @Test
    public void aPurchaseWithABadSignatureLeavesTheUserFree() throws Exception {
        Purchase purchase = new Purchase("{\"productId\":\"3_nalp\",\"purchaseState\":0,\"acknowledged\":true,"
                + "\"purchaseToken\":\"token\"}", "bm90IGEgc2lnbmF0dXJl");
        // The store answers OK with this purchase in PURCHASED state and its signature. The user
        // stays free, and the paid row keeps its marker, so the app does not accept the purchase.
        BillingClient.setStoreForTest(BillingClient.BillingResponseCode.OK, Collections.singletonList(purchase));

        MainActivity main = home();
        assertEquals(Purchase.PurchaseState.PURCHASED, purchase.getPurchaseState());
        assertEquals("free", prefs.getUserType());
        assertTrue(isVisible(rows(main).getChildAt(2).findViewById(R.id.imgPaidSign)));
    }

    @Test
    public void appOpenOwnAdOpensTheCustomAdScreenWithItsSettings() throws Exception {
        Intent next = splash();
        // The app-open settings are copied from the disconnect ad settings, with show_status
        // forced to "1". Home then starts CustomAdsActivity with every setting passed as an extra.
        prefs.setAppOpenAdsData(new JSONObject(prefs.getDisconnectAdsData()).put("show_status", "1").toString());

        Intent ad = shadowOf(home(next)).getNextStartedActivity();
        assertEquals(CustomAdsActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("1_nalp", ad.getStringExtra("subscriptionId"));
        assertEquals("Go premium", ad.getStringExtra("upperText"));
        assertEquals("Pay", ad.getStringExtra("centerText"));
        assertEquals("Only @price@ a month", ad.getStringExtra("bottomText"));
        assertEquals("https://vpnapp.example/images/premium.png", ad.getStringExtra("imageURL"));
        assertEquals("#1E3A8A", ad.getStringExtra("backgroundColor"));
        assertEquals("#FFFFFF", ad.getStringExtra("closeButtonColor"));
    }

    @Test
    public void appOpenGoogleAdLoadsAndShowsTheInterstitial() throws Exception {
        Intent next = splash();
        // With the connect ad settings, the app loads the interstitial and starts no screen.
        prefs.setAppOpenAdsData(new JSONObject(prefs.getConnectAdsData()).toString());

        MainActivity main = home(next);
        assertTrue(main.mInterstitialAd.isLoaded());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void ownBannerShowsItsImageOnItsColourAndATapStartsThePurchase() throws Exception {
        MainActivity main = home();

        assertTrue(isVisible(main.imgOwnBanner));
        assertFalse(isVisible(main.adViewBanner));
        // The banner colour "#1E3A8A" is read as an opaque colour, which adds the 0xFF alpha.
        assertEquals(0xFF1E3A8A, ((ColorDrawable) main.relAdsOwnOrGoogle.getBackground()).getColor());
        main.relAdsOwnOrGoogle.performClick();
        // A tap on the own banner starts the purchase flow, which logs the available subscription
        // with product 3_nalp.
        AppHost.idleUntil(() -> logged("MainActivity", "available subscription>> originalJson >>{\"productId\":\"3_nalp\""));
    }

    @Test
    public void googleBannerLoadsTheAdViewAndStatusZeroHidesBoth() throws Exception {
        Intent next = splash();
        // Setting custom_google to "google" switches the banner to the AdView. The same splash
        // intent then builds a second home screen with show_status "0", which hides both banners.
        JSONObject banner = new JSONObject(prefs.getBannerAdsData()).put("custom_google", "google");
        prefs.setBannerAdsData(banner.toString());
        MainActivity main = home(next);
        assertTrue(isVisible(main.adViewBanner));
        assertFalse(isVisible(main.imgOwnBanner));

        prefs.setBannerAdsData(banner.put("show_status", "0").toString());
        main = home(next);
        assertFalse(isVisible(main.adViewBanner));
        assertFalse(isVisible(main.imgOwnBanner));
    }
}
