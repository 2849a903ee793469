package com.gartaria.android.device.api.client;

import android.net.wifi.ScanResult;

/**
 * Static helpers about GartaRia devices.
 */
public final class GartaRiaHelper {
    /** Start of the SSID of the access point a GartaRia device opens (case ignored). */
    private static final String WIFI_SSID_PREFIX = "GartaRia";

    private GartaRiaHelper() {
    }

    /** True when the scanned network is a GartaRia device's access point. */
    public static boolean IsGartaRiaWiFi(ScanResult scanResult) {
        // Case is ignored, and an SSID shorter than the prefix gives false. Example: "gartaria-01"
        // matches.
        return scanResult.SSID.regionMatches(true, 0, WIFI_SSID_PREFIX, 0, WIFI_SSID_PREFIX.length());
    }
}
