/* Stand-in for the OpenVPN for Android engine (de.blinkt.openvpn), which no registry serves. No tunnel is built here (that needs a device). */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

/** The VPN's last level; each change is broadcast as de.blinkt.openvpn.VPN_STATUS with its name in "status". */
public class VpnStatus {

    public enum ConnectionStatus {
        LEVEL_START,
        LEVEL_CONNECTED,
        LEVEL_NOTCONNECTED,
        LEVEL_AUTH_FAILED
    }

    private static ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static void updateState(Context context, ConnectionStatus newLevel) {
        level = newLevel;
        context.sendBroadcast(new Intent("de.blinkt.openvpn.VPN_STATUS").putExtra("status", newLevel.name()));
    }

    public static boolean isVPNActive() {
        return level == ConnectionStatus.LEVEL_START || level == ConnectionStatus.LEVEL_CONNECTED;
    }

    public static boolean isVPNActiveLatest() {
        return level == ConnectionStatus.LEVEL_CONNECTED;
    }

    public static boolean isVPNConnecting() {
        return level == ConnectionStatus.LEVEL_START;
    }
}
