/* Stand-in for the OpenVPN for Android engine (de.blinkt.openvpn), which no registry serves. No tunnel is built here (that needs a device). */
package de.blinkt.openvpn.core;

import android.content.Context;

public class ProfileManager {

    /** The engine forgets which profile to reconnect at boot; this stand-in keeps no profiles. */
    public static void setConntectedVpnProfileDisconnected(Context context) {
    }
}
