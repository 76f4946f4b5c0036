package de.blinkt.openvpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VpnStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // relay myself the broadcast with no specific info
        context.sendBroadcast(new Intent("de.blinkt.openvpn.VPN_STATUS"));

    }
}
