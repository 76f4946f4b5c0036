package com.app.indiavpn;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: the backend stand-in, then SplashActivity (the manifest's launcher) under
 * Robolectric, on through its requests to MainActivity; it prints each screen and what it shows.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startBackend("stubs/backend/data.json");
        AppHost host = new AppHost();
        System.out.println("Screen: SplashActivity");
        MainActivity main = AppHost.home(AppHost.splash());
        host.runStartedServices();
        RecyclerView rows = main.findViewById(R.id.rvServerList);
        System.out.println("Screen: MainActivity");
        System.out.println("  status: " + ((TextView) main.findViewById(R.id.txtStatus)).getText());
        System.out.println("  selected country: " + ((TextView) main.findViewById(R.id.txtCountry)).getText());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            boolean paid = row.findViewById(R.id.imgPaidSign).getVisibility() == View.VISIBLE;
            System.out.println("  row " + (i + 1) + ": " + ((TextView) row.findViewById(R.id.txtCountry)).getText() + (paid ? " (premium)" : ""));
        }
    }
}
