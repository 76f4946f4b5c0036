/* Stand-in for the OpenVPN for Android engine (de.blinkt.openvpn), which no registry serves. No tunnel is built here (that needs a device). */
package de.blinkt.openvpn.core;

public interface OpenVPNManagement {
    boolean stopVPN(boolean replaceConnection);
}
