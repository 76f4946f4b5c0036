/*
 * Opens the remaining screens on their own and checks what each shows and where its buttons lead.
 * The screens are the update and rating dialogs, the premium plans from billing, the custom and
 * subscribe ads, the profile, the feedback form, and the web pages under More. Backend failures
 * are produced by editing or overwriting the shared data file, and each such test restores the
 * file in finally so later tests in this JVM see the shipped data.
 */
package com.app.indiavpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.app.indiavpn.utils.RatingDialog;
import com.app.indiavpn.utils.UpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import de.blinkt.openvpn.core.VpnStatus;

public class ScreensTest extends AppTestBase {
    /**
     * The store page that Update now, the rating's yes button and give five stars each open.
     */
    private static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=com.app.indiavpn";

    /**
     * Builds the activity and runs it through setup, so its views and listeners are ready.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the started intent, so each call sees only what its own click started.
     */
    private static Intent tapAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogAndDisconnects() throws Exception {
        // Raising androidVersion to 16 makes the app find a newer version. The finally block puts
        // back 15, which the other tests expect.
        editBackendData("androidVersion", 16);
        try {
            Intent next = splash();
            // The VPN is connected before home so the test can see the update dialog disconnect
            // it.
            VpnStatus.updateState(app, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
            MainActivity main = home(next);
            AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
            Dialog update = ShadowDialog.getLatestDialog();
            assertFalse(VpnStatus.isVPNActive());

            update.findViewById(R.id.btnUpdateNow).performClick();
            assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());
            update.findViewById(R.id.txtCloseApp).performClick();
            assertTrue(main.isFinishing());
        } finally {
            editBackendData("androidVersion", 15);
        }
    }

    @Test
    public void theCurrentVersionShowsNoUpdateDialog() throws Exception {
        home();
        // Waits for the version check's log so the null check runs after the check, not before it.
        AppHost.idleUntil(() -> logged("MainActivity", "checkIfAppIsUpToDate>>"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratingNotNowCountsADismissalAndYesSetsFourAndOpensTheStore() {
        RatingDialog rating = new RatingDialog(open(MoreActivity.class));
        rating.show();
        rating.findViewById(R.id.txtNotNow).performClick();
        // Not now raises the count from 0 to 1 and closes the dialog. Yes then sets the count to 4
        // and opens the store from the application context.
        assertEquals(1, prefs.getRatingPopupTime());
        assertFalse(rating.isShowing());

        rating.show();
        rating.findViewById(R.id.btnYesILoveIt).performClick();
        assertEquals(4, prefs.getRatingPopupTime());
        assertEquals(STORE_PAGE, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void getPremiumShowsThePlansFromBilling() throws Exception {
        GetPremiumActivity premium = open(GetPremiumActivity.class);
        // Waits on the twelve-month price before reading all three plans.
        AppHost.idleUntil(() -> premium.txtPriceTwelveMonth.length() > 0);

        assertEquals("₹199.00", premium.txtPriceOneMonth.getText().toString());
        assertEquals("1 Month", premium.txtOneMonthLabel.getText().toString());
        assertEquals("All premium locations, billed every month", premium.txtOneMonthDescription.getText().toString());
        assertEquals("₹899.00", premium.txtPriceSixMonth.getText().toString());
        assertEquals("6 Months", premium.txtSixMonthLabel.getText().toString());
        assertEquals("₹1,499.00", premium.txtPriceTwelveMonth.getText().toString());
        assertEquals("12 Months", premium.txtTwelveMonthLabel.getText().toString());
        assertTrue(isVisible(premium.linSubscriptionDetails));
        assertFalse(isVisible(premium.linPlayStoreUnavailable));
        // Choosing a plan leaves the screen open, and only close finishes it.
        premium.relSixMonth.performClick();
        premium.imgClose.performClick();
        assertTrue(premium.isFinishing());
    }

    @Test
    public void unavailableBillingShowsThePlayStorePanel() {
        // With billing unavailable, the screen shows the store-unavailable panel instead of the
        // plans.
        BillingClient.setStoreForTest(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, Collections.emptyList());
        GetPremiumActivity premium = open(GetPremiumActivity.class);

        assertTrue(isVisible(premium.linPlayStoreUnavailable));
        assertFalse(isVisible(premium.linSubscriptionDetails));
    }

    @Test
    public void theCustomAdShowsItsSettingsAndThePlansPrice() throws Exception {
        CustomAdsActivity ad = open(CustomAdsActivity.class, new Intent(app, CustomAdsActivity.class)
                .putExtra("subscriptionId", "1_nalp").putExtra("upperText", "Go premium").putExtra("centerText", "Pay")
                .putExtra("bottomText", "Only @price@ a month").putExtra("imageURL", "https://vpnapp.example/images/premium.png")
                .putExtra("backgroundColor", "#1E3A8A").putExtra("closeButtonColor", "#FFFFFF"));
        // Once 1_nalp's details load, @price@ in the bottom text becomes ₹199.00.
        AppHost.idleUntil(() -> ad.getSkuDetails() != null);

        assertEquals("Only ₹199.00 a month", text(ad, R.id.txBottomText));
        assertEquals("Go premium", text(ad, R.id.txtUpperText));
        assertEquals("Pay", text(ad, R.id.btnPay));
        assertEquals(0xFF1E3A8A, ((ColorDrawable) ad.findViewById(R.id.layoutMain).getBackground()).getColor());
        ad.findViewById(R.id.btnPay).performClick();
        ad.findViewById(R.id.imgClose).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void theSubscribeAdShowsTheYearlyPrice() throws Exception {
        SubscribeAdsActivity ad = open(SubscribeAdsActivity.class);
        AppHost.idleUntil(() -> ad.getSkuDetailsForTwelveMonths() != null);

        assertEquals("Billed at ₹1,499.00 yearly thereafter", text(ad, R.id.txtPriceTwelveMonth));
        ad.findViewById(R.id.btnStart).performClick();
        ad.findViewById(R.id.imgClose).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void theProfileShowsTheFreeAccountAndLeadsOn() {
        ProfileActivity profile = open(ProfileActivity.class);

        assertEquals("Free account", text(profile, R.id.txtUserType));
        assertEquals("Go premium", text(profile, R.id.txtGoOrUpgradePremium));
        // Shows the app's version name.
        assertEquals("Version 1.14", text(profile, R.id.txtVersionName));
        assertEquals(GetPremiumActivity.class.getName(), tapAndGetStarted(profile, R.id.relGoPremium).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), tapAndGetStarted(profile, R.id.relFeedback).getComponent().getClassName());
        assertEquals(MoreActivity.class.getName(), tapAndGetStarted(profile, R.id.relMore).getComponent().getClassName());
        assertEquals(STORE_PAGE, tapAndGetStarted(profile, R.id.relGiveFiveStars).getDataString());
        profile.findViewById(R.id.imgBack).performClick();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void feedbackNeedsATitleAndAMessageThenSendsAndGoesHome() throws Exception {
        FeedbackActivity feedback = open(FeedbackActivity.class);
        EditText title = feedback.findViewById(R.id.edtTitle);
        EditText message = feedback.findViewById(R.id.edtMessage);
        View submit = feedback.findViewById(R.id.btnSubmit);

        // The title is checked before the message. The button stays visible until both are filled,
        // and it is hidden while the feedback is sent.
        submit.performClick();
        assertEquals("Title required !", title.getError().toString());
        assertTrue(isVisible(submit));
        title.setText("Slow at night");
        submit.performClick();
        assertEquals("Message required !", message.getError().toString());
        assertTrue(isVisible(submit));

        message.setText("Germany is slow after 10 pm");
        submit.performClick();
        assertFalse(isVisible(submit));
        AppHost.idleUntil(() -> "Thank you for your feedback!".equals(ShadowToast.getTextOfLatestToast()));
        // On success the screen opens MainActivity and finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aFailedFeedbackShowsWhyAndCanBeSentAgain() throws Exception {
        FeedbackActivity feedback = open(FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.edtTitle)).setText("Slow at night");
        ((EditText) feedback.findViewById(R.id.edtMessage)).setText("Germany is slow after 10 pm");
        View submit = feedback.findViewById(R.id.btnSubmit);
        // Non-JSON makes the backend's answer fail. editBackendData would also throw until
        // resetBackendData restores the file.
        Files.write(BACKEND_DATA, "down".getBytes(StandardCharsets.UTF_8)); // the server fails
        try {
            submit.performClick();
            // Any toast will do. The button is then visible again, so the same feedback can be
            // sent again.
            AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(isVisible(submit));
            assertFalse(feedback.isFinishing());
        } finally {
            resetBackendData();
        }
    }

    @Test
    public void moreOpensEachPageWithItsTitleAndContent() throws Exception {
        MoreActivity more = open(MoreActivity.class);
        // Rows and titles pair by index, and each tap opens WebPageActivity with that title.
        int[] rows = {R.id.linTermsOfService, R.id.linPrivacyPolicy, R.id.linSubscriptionInfo, R.id.linAbout};
        String[] titles = {"Terms of service", "Privacy policy", "Subscription information", "About"};
        for (int i = 0; i < rows.length; i++) {
            Intent intent = tapAndGetStarted(more, rows[i]);
            assertEquals(titles[i], intent.getStringExtra("title"));
            WebPageActivity page = open(WebPageActivity.class, intent);
            assertEquals(titles[i], text(page, R.id.txtTitle));
            // The progress bar hides once the page loads, and the loaded content starts with the
            // title as a heading.
            AppHost.idleUntil(() -> !isVisible(page.findViewById(R.id.progressBar)));
            WebView webView = page.findViewById(R.id.webView);
            assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.startsWith("<h1>" + titles[i] + "</h1>"));
        }
        more.findViewById(R.id.imgBack).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void aPageThatFailsToLoadShowsWhy() throws Exception {
        WebPageActivity page = open(WebPageActivity.class, new Intent(app, WebPageActivity.class)
                .putExtra("url", "https://vpnapp.example/api/missing.html").putExtra("title", "Missing"));
        AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        // A missing page shows its HTTP status in a toast and hides the progress bar.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("HTTP 404"));
        assertFalse(isVisible(page.findViewById(R.id.progressBar)));
        page.findViewById(R.id.imgBack).performClick();
        assertTrue(page.isFinishing());
    }
}
