/*
 * Drives the start/stop circle on the home screen. A tap either fetches the selected country's
 * server from the backend or reuses a saved config, and AppHost then runs the OpenVPNService
 * start. The tests check the saved server fields, the status text, the reports logged after
 * connect and disconnect, the stop-trying link, and the rating dialog or ad that follows a
 * disconnect. Timed steps advance Robolectric's looper clock with idleFor, while waits on the
 * backend use AppHost.idleUntil in real time.
 */
package com.app.indiavpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.app.indiavpn.utils.RatingDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import de.blinkt.openvpn.core.VpnStatus;

public class ConnectTest extends AppTestBase {

    /**
     * Advances the paused main looper's clock by the given milliseconds and runs whatever falls
     * due. Unlike idleUntil, it spends no real time.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void connectFetchesTheServerStartsTheVpnAndReportsIt() throws Exception {
        MainActivity main = home();
        tap(main, R.id.relStartStopVPN);

        // The backend's server for India carries id 12. Waiting for the id means the fetch has
        // finished, so the checks below run after it.
        AppHost.idleUntil(() -> "12".equals(prefs.getSelectedServerId()));
        assertEquals("203.0.113.12", prefs.getSelectedServerIP());
        assertEquals("vpn-in", prefs.getSelectedServerUserName());
        assertEquals("in-secret", prefs.getSelectedServerPassword());
        assertTrue(prefs.getSelectedServerContent().contains("remote 203.0.113.12 1194"));
        // The sync time must be fresh, less than an hour old, so a later tap within a day reuses
        // this config.
        assertTrue(System.currentTimeMillis() - Long.parseLong(prefs.getLastTimeOfFileSync()) < HOUR);
        assertEquals("Connecting…", main.txtStatus.getText().toString());
        assertTrue(main.mInterstitialAd.isLoaded());

        // The service does nothing until runStartedServices delivers the start intent, and only
        // then does the status turn Connected.
        host.runStartedServices();
        assertEquals("Connected", main.txtStatus.getText().toString());
        // The selected first row is drawn on grayColor once connected.
        assertEquals(ContextCompat.getColor(app, R.color.grayColor),
                ((ColorDrawable) rows(main).getChildAt(0).getBackground()).getColor());
        // The connect report goes out 3000 ms after connecting. Its logged text includes the
        // backend's JSON answer.
        idleFor(3000);
        AppHost.idleUntil(() -> logged("MainActivity", "sendConnectStatusToServer>>{\"success\":\"1\",\"message\":\"Connected to server 12\"}"));
    }

    @Test
    public void aSavedConfigUnderADayOldIsReusedAndAnOlderOneFetchedAgain() throws Exception {
        Intent next = splash();
        // At 23 hours old the saved config with id 7 is used: the VPN starts connecting, no detail
        // request is logged, and the id stays 7.
        saveConfig(CONFIG, 23 * HOUR);
        MainActivity main = home(next);
        tap(main, R.id.relStartStopVPN);
        assertTrue(VpnStatus.isVPNConnecting());
        assertFalse(logged("MainActivity", "getDetailOfCountryServer>>"));
        assertEquals("7", prefs.getSelectedServerId());

        // The first tap stops the attempt. The config is then saved again at 25 hours old, so the
        // next tap fetches and replaces id 7 with 12.
        tap(main, R.id.relStartStopVPN);
        saveConfig(CONFIG, 25 * HOUR);
        tap(main, R.id.relStartStopVPN);
        AppHost.idleUntil(() -> "12".equals(prefs.getSelectedServerId()));
    }

    @Test
    public void theServersRefusalShowsItsMessage() throws Exception {
        Intent next = splash();
        // The backend has no free server for this country. Its refusal comes back as the toast
        // text, and nothing starts.
        prefs.setSelectedServerCountryName("Atlantis");
        prefs.setSelectedCountryType("free");
        MainActivity main = home(next);
        tap(main, R.id.relStartStopVPN);

        AppHost.idleUntil(() -> "No free server in Atlantis".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(VpnStatus.isVPNActive());
        assertFalse(isVisible(main.progressBar));
    }

    @Test
    public void aConfigWithNoRemoteShowsTheParsingError() throws Exception {
        Intent next = splash();
        // A config with no remote line fails to parse before any service start, so the VPN stays
        // inactive and the progress bar is hidden.
        saveConfig("client\ndev tun\n", HOUR);
        MainActivity main = home(next);
        tap(main, R.id.relStartStopVPN);

        assertEquals("Default certificate file parsing error", ShadowToast.getTextOfLatestToast());
        assertFalse(VpnStatus.isVPNActive());
        assertFalse(isVisible(main.progressBar));
    }

    @Test
    public void stillConnectingAfterFiveSecondsOffersStopTryingWhichDisconnects() throws Exception {
        Intent next = splash();
        saveConfig(CONFIG, HOUR);
        MainActivity main = home(next);
        tap(main, R.id.relStartStopVPN);
        // The link appears at exactly 5000 ms: it is hidden at 4900 ms and shown after 100 more.
        idleFor(4900);
        assertFalse(isVisible(main.txtStopTrying));
        idleFor(100);
        assertTrue(isVisible(main.txtStopTrying));

        tap(main, R.id.txtStopTrying);
        assertFalse(VpnStatus.isVPNActive());
        assertEquals("Disconnect", main.txtStatus.getText().toString());
        idleFor(3000);
        // Stopping an attempt that never connected shows no rating dialog, unlike a disconnect
        // from Connected.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }

    /** Connects with a saved config, then taps the circle again. */
    private MainActivity connectThenDisconnect() throws Exception {
        Intent next = splash();
        saveConfig(CONFIG, HOUR);
        MainActivity main = home(next);
        tap(main, R.id.relStartStopVPN);
        host.runStartedServices();
        assertEquals("Connected", main.txtStatus.getText().toString());
        tap(main, R.id.relStartStopVPN);
        return main;
    }

    @Test
    public void disconnectStopsTheVpnReportsItAndAsksForARating() throws Exception {
        MainActivity main = connectThenDisconnect();
        assertFalse(VpnStatus.isVPNActive());
        assertEquals("Disconnect", main.txtStatus.getText().toString());
        // The rating dialog is shown 3000 ms after the disconnect, and the disconnect report is
        // logged with success "1".
        idleFor(3000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppHost.idleUntil(() -> logged("MainActivity", "sendDisconnectStatusToServer>>{\"success\":\"1\""));
    }

    @Test
    public void afterThreeRatingDismissalsTheDisconnectAdShows() throws Exception {
        // With the dismissal count at 3, no dialog shows. The disconnect ad screen starts instead,
        // with the @price@ placeholder still unreplaced in its extra.
        prefs.setRatingPopupTime(3);
        MainActivity main = connectThenDisconnect();
        idleFor(3000);

        assertEquals(null, ShadowDialog.getLatestDialog());
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomAdsActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("Only @price@ a month", ad.getStringExtra("bottomText"));
    }
}
