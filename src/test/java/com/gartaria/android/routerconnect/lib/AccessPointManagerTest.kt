package com.gartaria.android.routerconnect.lib

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import com.gartaria.stubs.WifiAccessPointStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowScanResult
import java.util.concurrent.TimeoutException

/** Join a Wi-Fi network (Router Connect library). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WifiAccessPointStandIn::class])
class AccessPointManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val wifi = app.getSystemService(WifiManager::class.java)!!
    private val manager = AccessPointManager.createFromContext(app)

    private fun config(ssid: String, key: String) = WifiConfiguration().apply { SSID = "\"$ssid\""; preSharedKey = "\"$key\"" }

    @Before
    fun accessPointsInRange() = shadowOf(wifi).setScanResults(listOf("Home", "Office").map {
        // The last BSSID digit is the name's length, 4 for Home and 6 for Office, so the two
        // access points differ.
        ShadowScanResult.newInstance(it, "02:00:00:00:00:0${it.length}", "[WPA2-PSK-CCMP]", -50, 2412)
    })

    @Test
    fun joinsANewNetworkAndUpdatesTheKeyOfAKnownOne() {
        manager.connect(config("Home", "k1"))
        val home = manager.getWifiConfigBySSID("\"Home\"")!!
        assertEquals(home.networkId, wifi.connectionInfo.networkId)
        // Already on Home: nothing is changed, not even the key of a network another app owns.
        shadowOf(wifi).setUpdateNetworkPermission(home.networkId, false)
        manager.connect(config("Home", "k2"))
        // Office is added directly with key "old". Connecting must then rewrite that entry's key
        // instead of adding a second one, which the count of two configured networks confirms.
        val office = wifi.addNetwork(config("Office", "old"))
        manager.connect(config("Office", "new"))
        assertEquals(office, wifi.connectionInfo.networkId)
        assertEquals("\"new\"", shadowOf(wifi).getWifiConfiguration(office).preSharedKey)
        assertEquals(2, wifi.configuredNetworks.size)
    }

    @Test
    fun failsWhenWifiIsOffOrTheNetworkNeverComesUp() {
        wifi.setWifiEnabled(false)
        // With Wi-Fi off, connect throws at once with this exact message, before any wait.
        assertEquals("Wifi is not enabled", assertThrows(Exception::class.java) { manager.connect(config("Home", "k")) }.message)
        wifi.setWifiEnabled(true)
        // Out of range, so it never comes up: the manager's fixed 20 s wait ends in a timeout.
        assertThrows(TimeoutException::class.java) { manager.connect(config("Faraway", "k")) }
    }
}
