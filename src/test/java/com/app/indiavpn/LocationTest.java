/*
 * Covers picking a location, both from the home rows and from the all-locations screen. A free
 * user's tap on a paid row opens GetPremiumActivity and leaves the selection and the VPN alone. A
 * tap on a free row selects the country and connects at once. ServersActivity is started for a
 * result, and the test hands its result intent back to MainActivity as Android would.
 */
package com.app.indiavpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import de.blinkt.openvpn.core.VpnStatus;

public class LocationTest extends AppTestBase {

    /**
     * Takes and consumes the next started activity and answers its class name, or null when
     * nothing was started.
     */
    private static String startedScreen(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    private static void tapRow(Activity activity, int listId, int row) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        // Waits until the row index exists. For example, row 2 needs three children.
        AppHost.idleUntil(() -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
    }

    @Test
    public void aFreeUserTappingAPaidHomeRowGetsPremiumAndNothingConnects() throws Exception {
        MainActivity main = home();
        // Row 2 is the paid United States row, so the selection stays India and no server details
        // are requested.
        tapRow(main, R.id.rvServerList, 2);

        assertEquals(GetPremiumActivity.class.getName(), startedScreen(main));
        assertEquals("India", prefs.getSelectedServerCountryName());
        assertTrue(!VpnStatus.isVPNActive() && !logged("MainActivity", "getDetailOfCountryServer>>"));
    }

    @Test
    public void tappingAFreeHomeRowSelectsAndConnectsIt() throws Exception {
        MainActivity main = home();
        // Row 1 is Germany, whose server the backend gives id 14.
        tapRow(main, R.id.rvServerList, 1);

        assertEquals("Germany", main.txtCountry.getText().toString());
        AppHost.idleUntil(() -> "14".equals(prefs.getSelectedServerId()));
        assertEquals("Connecting…", main.txtStatus.getText().toString());
    }

    @Test
    public void aLocationPickedFromAllLocationsIsSelectedAndConnected() throws Exception {
        MainActivity main = home();
        tap(main, R.id.viewSeeAllLocation);
        // The see-all tap starts ServersActivity for a result. The test builds that screen from
        // the captured intent itself.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ServersActivity.class.getName(), request.intent.getComponent().getClassName());

        ServersActivity servers = Robolectric.buildActivity(ServersActivity.class, request.intent).setup().get();
        RecyclerView free = servers.findViewById(R.id.rvFreeServerList);
        RecyclerView premium = servers.findViewById(R.id.rvPremiumServerList);
        // Two free and two premium countries, with Singapore second among the premium ones.
        AppHost.idleUntil(() -> free.getChildCount() == 2 && premium.getChildCount() == 2);
        assertEquals("Singapore", ((TextView) premium.getChildAt(1).findViewById(R.id.txtCountry)).getText().toString());
        free.getChildAt(1).performClick();
        // A free pick finishes ServersActivity with RESULT_OK. That result is then delivered to
        // MainActivity, which selects Germany and fetches id 14.
        assertTrue(servers.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(servers).getResultCode());

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(servers).getResultIntent());
        assertEquals("Germany", main.txtCountry.getText().toString());
        AppHost.idleUntil(() -> "14".equals(prefs.getSelectedServerId()));
    }

    @Test
    public void allLocationsSendsAFreeUsersPremiumPickToGetPremiumAndHasBackAndMore() throws Exception {
        // Splash runs first, as in the other flows. Its returned intent is not used, and
        // ServersActivity is opened directly.
        splash();
        ServersActivity servers = Robolectric.buildActivity(ServersActivity.class).setup().get();
        tapRow(servers, R.id.rvPremiumServerList, 0);
        assertEquals(GetPremiumActivity.class.getName(), startedScreen(servers));
        // The premium tap does not finish with a pick, so the result stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(servers).getResultCode());

        servers.findViewById(R.id.relMore).performClick();
        assertEquals(ProfileActivity.class.getName(), startedScreen(servers));
        servers.findViewById(R.id.imgBack).performClick();
        assertTrue(servers.isFinishing());
        // Back finishes the screen without starting another one.
        assertNull(startedScreen(servers));
    }
}
