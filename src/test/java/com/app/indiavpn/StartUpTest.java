/*
 * Robolectric tests of app start-up. They check that the splash screen stores the country list and
 * the four ad settings in prefs and then starts MainActivity. The backend data is changed through
 * the base-class helpers, so failures can be tested: an unreadable or failed answer, or no
 * network, must show a NoInternetDialog whose tap retries. A last test starts every manifest
 * activity.
 */
package com.app.indiavpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.app.indiavpn.utils.NoInternetDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StartUpTest extends AppTestBase {

    @Test
    public void startUpSavesTheCountriesAndAdSettingsThenOpensHome() throws Exception {
        // The Intent from splash() is read as the activity the splash screen started next.
        Intent next = splash();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Index 1 assumes the stored list keeps the backend's order, so "India" must stay second
        // of the four entries.
        JSONArray countries = new JSONArray(prefs.getCountriesList());
        assertEquals(4, countries.length());
        assertEquals("India", countries.getJSONObject(1).getString("country"));
        assertEquals("own ads", new JSONObject(prefs.getBannerAdsData()).getString("custom_google"));
        assertEquals("0", new JSONObject(prefs.getAppOpenAdsData()).getString("show_status"));
        assertEquals("google", new JSONObject(prefs.getConnectAdsData()).getString("custom_google"));
        assertEquals("Only @price@ a month", new JSONObject(prefs.getDisconnectAdsData()).getString("BottomText_android"));
    }

    @Test
    public void aCountryListThatCantBeHadShowsWhyAndRetriesOnATap() throws Exception {
        try {
            // JSONObject.NULL keeps the countries key but makes its value null, so the server
            // answers and only the data is unreadable; the toast then mentions "data".
            editBackendData("countries", JSONObject.NULL);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The dialog appears only once the queued work has run, so the test idles until it
            // does rather than asserting at once.
            AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NoInternetDialog);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("data"));

            editBackendData("countries", null); // the server fails
            // The current dialog is kept so the test can wait for a different one after the retry.
            Dialog unreadable = ShadowDialog.getLatestDialog();
            unreadable.findViewById(R.id.relNoInternet).performClick();
            AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != unreadable);
            // A retry that fails again puts up a fresh dialog that is showing, so the user stays
            // behind it.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            // The data is restored before the second tap, so this retry succeeds and the splash
            // screen goes on to home.
            resetBackendData();
            ShadowDialog.getLatestDialog().findViewById(R.id.relNoInternet).performClick();
            // peekNextStartedActivity leaves the Intent queued; getNextStartedActivity below takes
            // it.
            AppHost.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Resetting in finally gives later tests the original data even when an assertion
            // above fails.
            resetBackendData();
        }
    }

    @Test
    public void homeOpensWhenTheAdSettingsLackAnAdOrFail() throws Exception {
        try {
            // The ads object is read from the data file and edited, so only connect_ads goes
            // missing and the other ad settings keep their values.
            JSONObject ads = new JSONObject(new String(Files.readAllBytes(BACKEND_DATA), StandardCharsets.UTF_8)).getJSONObject("ads");
            ads.remove("connect_ads");
            editBackendData("ads", ads);
            assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());

            editBackendData("ads", null); // the server fails
            assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
        } finally {
            resetBackendData();
        }
    }

    @Test
    public void offlineStartShowsNoInternetUntilATapOnceOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoInternetDialog);
        // A tap while still offline must leave the dialog up.
        dialog.findViewById(R.id.relNoInternet).performClick();
        assertTrue(dialog.isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        dialog.findViewById(R.id.relNoInternet).performClick();
        // No idling happens before this check, so the tap while online must dismiss the dialog at
        // once.
        assertFalse(dialog.isShowing());
        AppHost.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyActivityInTheManifestStartsWithItsLayout() throws Exception {
        ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // This count must change whenever an activity is added to or removed from the manifest.
        assertEquals(10, activities.length);
        for (ActivityInfo info : activities) {
            // asSubclass throws if the manifest names a class that is not an Activity.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // Each activity gets a "url" extra, so one that reads it finds a value.
            Activity activity = Robolectric.buildActivity(type, new Intent(app, type).putExtra("url", "https://vpnapp.example/api/about_us.html")).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // One child in the content frame shows a layout was set; info.name labels the failure.
            assertEquals(info.name, 1, content.getChildCount());
            assertNull(info.name, ShadowDialog.getLatestDialog());
        }
    }
}
