package com.gartaria.android.core.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network facts of the phone: its own hotspot, and its local IP address.
 */
public final class NetworkUtility {

    private NetworkUtility() {
    }

    /** True when the phone's own Wi-Fi hotspot is on (hidden API, called by reflection; false if it cannot be read). */
    public static boolean isAccessPointEnabled(WifiManager wifiManager) {
        try {
            // ReflectiveOperationException covers a missing method, no access, and the method
            // throwing (InvocationTargetException); other exceptions propagate.
            return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wifiManager);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** Configuration of the phone's own hotspot (hidden API, called by reflection; null if it cannot be read). */
    public static WifiConfiguration getWifiApState(WifiManager wifiManager) {
        try {
            // The same reflective lookup as isAccessPointEnabled, with the same exceptions turned
            // into null.
            return (WifiConfiguration) WifiManager.class.getMethod("getWifiApConfiguration").invoke(wifiManager);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * First non-loopback address of the phone's network interfaces, IPv4 or IPv6 as asked.
     *
     * @throws Exception when no such address exists
     */
    public static String getIpAddressFromNetwork(boolean useIPv4) throws Exception {
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                // With useIPv4 false, any address that is not IPv4 counts. The first match in
                // interface order wins, and an IPv6 result may carry a "%interface" scope suffix.
                if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address) == useIPv4) {
                    return addr.getHostAddress();
                }
            }
        }
        // Reached only after every interface has been checked.
        throw new Exception("No " + (useIPv4 ? "IPv4" : "IPv6") + " address found on the network interfaces");
    }
}
