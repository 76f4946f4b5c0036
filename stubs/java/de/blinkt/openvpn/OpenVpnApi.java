/*
 * Stand-in for the OpenVPN for Android engine (de.blinkt.openvpn), which no registry serves.
 * No tunnel is built here (that needs a device): startVpn reads the client config, refuses one
 * that names no server, announces LEVEL_START and hands the config to OpenVPNService, which connects.
 */
package de.blinkt.openvpn;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

public class OpenVpnApi {

    /**
     * userName and password go unused; the real engine puts them on the profile.
     */
    public static void startVpn(Context context, String inlineConfig, String userName, String password) throws RemoteException {
        boolean namesServer = false;
        for (String line : inlineConfig.split("\\R")) {
            String[] words = line.trim().split("\\s+");
            namesServer |= words.length > 1 && "remote".equals(words[0]);
        }
        if (!namesServer) {
            throw new RemoteException("The config names no remote server");
        }
        VpnStatus.updateState(context, VpnStatus.ConnectionStatus.LEVEL_START);
        context.startService(new Intent(context, OpenVPNService.class).putExtra(OpenVPNService.EXTRA_CONFIG, inlineConfig));
    }
}
