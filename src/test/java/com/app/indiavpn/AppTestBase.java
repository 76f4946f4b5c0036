/*
 * Gives each app test its shared setup. Once per test class it copies the shipped backend data
 * file to target/backend-data.json and starts the backend on that copy. Before each test it binds
 * a fresh AppHost. After each test it sets the VPN state back to not connected and the billing
 * store to an OK answer with no purchases. Tests reach screens through splash and home, which run
 * the main thread in real time. They change the backend by rewriting the copied file, so any test
 * that edits it must restore it in a finally block or call resetBackendData.
 */
package com.app.indiavpn;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.app.indiavpn.utils.MySharedPreferencesData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import de.blinkt.openvpn.core.VpnStatus;

/** Runs the app as its users do, against the backend stand-in serving a copy of its data file. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The backend serves this copy and never the shipped file, so edits made by tests do not
     * change the file in stubs.
     */
    static final Path BACKEND_DATA = Paths.get("target/backend-data.json");
    /**
     * A minimal config with one remote line. The connect tests look for that line after a fetch,
     * and a copy without the remote line makes parsing fail.
     */
    static final String CONFIG = "client\ndev tun\nremote 203.0.113.12 1194\n";
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    static final long HOUR = 3_600_000;

    /**
     * The Robolectric application, shared with the app under test, so the preferences below are
     * the same ones the app reads.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Values set here between splash() and home() are what MainActivity reads when it is built.
     */
    final MySharedPreferencesData prefs = new MySharedPreferencesData(app);
    /**
     * Replaced before every test so each test binds a new OpenVPNService.
     */
    AppHost host;

    @BeforeClass
    public static void startBackend() throws Exception {
        // This runs for every test class. AppHost.startBackend returns early after the first start
        // in this JVM, so later classes only get a fresh copy of the data at the path the running
        // backend already serves.
        resetBackendData();
        AppHost.startBackend(BACKEND_DATA.toString());
    }

    /** Gives the backend its shipped data file again. */
    static void resetBackendData() throws Exception {
        Files.copy(Paths.get("stubs/backend/data.json"), BACKEND_DATA, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Binding must come before a test opens any screen, because the app's bindService calls need
     * the component registered first.
     */
    @Before
    public void bindHost() {
        host = new AppHost();
    }

    @After
    public void resetStandIns() {
        // A test can leave the VPN connected or the store failing, so both are put back before the
        // next test.
        VpnStatus.updateState(app, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        BillingClient.setStoreForTest(BillingClient.BillingResponseCode.OK, Collections.emptyList());
    }

    static Intent splash() throws Exception {
        return AppHost.splash();
    }

    static MainActivity home(Intent fromSplash) throws Exception {
        return AppHost.home(fromSplash);
    }

    /**
     * The usual path: run splash, then open the home screen with its intent.
     */
    static MainActivity home() throws Exception {
        return home(splash());
    }

    static RecyclerView rows(MainActivity main) {
        return main.findViewById(R.id.rvServerList);
    }

    static void tap(MainActivity main, int viewId) {
        main.findViewById(viewId).performClick();
    }

    /**
     * Matches a substring of any message ShadowLog kept under the tag, so a test can check part of
     * a logged server answer.
     */
    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Saves a server config as the app does after fetching it, synced the given time ago. */
    void saveConfig(String config, long age) {
        // Id 7 is not an id the backend gives (the fetches here save 12 or 14), so a test can tell
        // a reused config from a fresh fetch.
        prefs.setSelectedServerId("7");
        prefs.setSelectedServerContent(config);
        // Stored as a decimal string of epoch milliseconds. For example, an age of 23 × HOUR saves
        // the current time minus 82,800,000.
        prefs.setLastTimeOfFileSync("" + (System.currentTimeMillis() - age));
    }

    /** Changes the backend's data file, which it reads again on its next answer; a null value removes the key. */
    static void editBackendData(String key, Object value) throws Exception {
        // The file must hold a JSON object. After a test writes non-JSON into it, this throws
        // until resetBackendData runs.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(BACKEND_DATA), StandardCharsets.UTF_8));
        Files.write(BACKEND_DATA, data.put(key, value).toString().getBytes(StandardCharsets.UTF_8));
    }
}
