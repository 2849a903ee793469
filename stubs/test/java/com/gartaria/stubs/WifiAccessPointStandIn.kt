package com.gartaria.stubs

import android.net.wifi.WifiManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWifiManager

/**
 * STAND-IN for the Wi-Fi access points around the phone, used by tests and runs; it is not part of
 * the SDK. A Robolectric shadow of [WifiManager] (`@Config(shadows = [WifiAccessPointStandIn::class])`):
 * Robolectric's ShadowWifiManager, plus the step an access point takes when the phone asks to join the
 * last enabled network on `reconnect()`: if an access point of that SSID is among the scan results,
 * the network is marked connected (connection info with its SSID and network id, Wi-Fi network info
 * connected and active, as ShadowWifiManager's own connect sets them); otherwise it never comes up.
 */
@Implements(WifiManager::class)
class WifiAccessPointStandIn : ShadowWifiManager() {
    @Implementation
    override fun reconnect(): Boolean {
        val ssid = getWifiConfiguration(lastEnabledNetwork?.first ?: return false)?.SSID?.removeSurrounding("\"")
        return scanResults.orEmpty().none { it.SSID == ssid } || super.reconnect()
    }
}
