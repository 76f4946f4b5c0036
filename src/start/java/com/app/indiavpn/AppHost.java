package com.app.indiavpn;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import de.blinkt.openvpn.core.OpenVPNService;

/**
 * The host's part of running the app here, which Robolectric does not do by itself: the backend
 * stand-in (stubs/backend) for the hosts the app calls, OpenVPNService bound and run as Android
 * would, and the main thread kept running while the app waits for the backend. The start and the
 * tests use it.
 */
public final class AppHost {
    private static Process backend;

    private final Application application = RuntimeEnvironment.getApplication();
    private final OpenVPNService vpnService = Robolectric.buildService(OpenVPNService.class).create().get();

    /** Binds OpenVPNService for the app's bindService calls, on a device where the user has allowed its VPN. */
    public AppHost() {
        ShadowVpnService.setPrepareResult(null);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, OpenVPNService.class), vpnService.onBind(null));
    }

    /** Starts the backend stand-in once for this JVM, serving the data file; it stops with the JVM. */
    public static synchronized void startBackend(String dataFile) throws IOException {
        if (backend != null) {
            return;
        }
        backend = new ProcessBuilder("python3", "stubs/backend/server.py", "--data", dataFile)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        if (!"ready".equals(new BufferedReader(new InputStreamReader(backend.getInputStream())).readLine())) {
            throw new IOException("The backend stand-in did not start");
        }
        Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
    }

    /** Runs each service start the app asked for in the bound OpenVPNService. */
    public void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            vpnService.onStartCommand(intent, 0, 1);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Starts the app at SplashActivity and returns the intent it opens the home screen with. */
    public static Intent splash() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Opens the home screen as SplashActivity asked, once its country rows are shown. */
    public static MainActivity home(Intent fromSplash) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fromSplash).setup().get();
        RecyclerView rows = main.findViewById(R.id.rvServerList);
        idleUntil(() -> rows.getChildCount() > 0);
        return main;
    }

    /** Runs the main thread until the condition holds, waiting up to 10 s for the backend's answers. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Robolectric's clock stands still here, so the wait is counted in real sleeps
        for (int waited = 0; waited < 10_000; waited += 20) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("The app did not get there within 10 s");
    }
}
