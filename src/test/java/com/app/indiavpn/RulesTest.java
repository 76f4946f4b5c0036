/*
 * Checks small helpers outside the screen flows: the receiver that relays a VPN status broadcast,
 * the status bar colour helper, and getValueOf, which reads one key from JSON text.
 */
package com.app.indiavpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.app.indiavpn.utils.ApplicationGlobles;
import com.app.indiavpn.utils.ColorChange;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.blinkt.openvpn.VpnStatusReceiver;

public class RulesTest extends AppTestBase {

    @Test
    public void theStatusReceiverRelaysAVpnStatusBroadcast() {
        // An explicit broadcast to VpnStatusReceiver. After the looper idles, a broadcast with the
        // VPN_STATUS action must have been sent.
        app.sendBroadcast(new Intent(app, VpnStatusReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "de.blinkt.openvpn.VPN_STATUS".equals(intent.getAction())));
    }

    @Test
    public void darkenStatusBarSetsTheStatusBarColour() {
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        ColorChange.darkenStatusBar(activity, Color.RED);

        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void getValueOfReadsAKeyAndAnswersEmptyForAMissingKeyOrText() {
        // Kotlin's companion object, reached from Java through its Companion field.
        ApplicationGlobles.Companion globals = ApplicationGlobles.Companion;
        assertEquals("own ads", globals.getValueOf("{\"custom_google\":\"own ads\"}", "custom_google"));
        // A missing key, empty text and the text "null" each give "" instead of an exception.
        assertEquals("", globals.getValueOf("{\"custom_google\":\"own ads\"}", "show_status"));
        assertEquals("", globals.getValueOf("", "show_status"));
        assertEquals("", globals.getValueOf("null", "show_status"));
    }
}
