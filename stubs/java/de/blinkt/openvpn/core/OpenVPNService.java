/* Stand-in for the OpenVPN for Android engine (de.blinkt.openvpn), which no registry serves. No tunnel is built here (that needs a device). */
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/** Runs the config that OpenVpnApi hands it: with no tunnel to build, it counts as connected at once. */
public class OpenVPNService extends Service implements OpenVPNManagement {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String EXTRA_CONFIG = "de.blinkt.openvpn.INLINE_CONFIG";

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Any intent gets the binder; the real service gives it only for START_SERVICE.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_CONFIG)) {
            VpnStatus.updateState(this, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
        }
        return START_NOT_STICKY;
    }

    public OpenVPNManagement getManagement() {
        return this;
    }

    @Override
    public boolean stopVPN(boolean replaceConnection) {
        VpnStatus.updateState(this, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        stopSelf();
        return true;
    }
}
