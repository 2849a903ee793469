/*
 * Runs WifiScanner against the Robolectric Wi-Fi shadow and checks which SSIDs it reports, that a
 * second start is ignored, that it turns Wi-Fi on and that stop ends the reports.
 */
package com.gartaria.android.communication.protocol.socket.scanner

import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowScanResult

/** Scan for GartaRia Wi-Fi devices. */
@RunWith(RobolectricTestRunner::class)
class WifiScannerTest {
    @Test
    fun reportsOnlyGartaRiaNetworksUntilStopped() {
        val app = RuntimeEnvironment.getApplication()
        val wifi = app.getSystemService(WifiManager::class.java)!!
        wifi.setWifiEnabled(false)
        // The test expects "GartaRia-1" and "gartaria_2", in either case, but neither "Home" nor
        // "My GartaRia", which holds the name only later on.
        shadowOf(wifi).setScanResults(listOf("GartaRia-1", "Home", "gartaria_2", "My GartaRia").mapIndexed { i, ssid ->
            ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0$i", "[ESS]", -50, 2412)
        })
        val found = mutableListOf<String>()
        val scanner = WifiScanner(app).apply { setOnDeviceDiscoveredCallback { found += it.SSID } }
        scanner.start()
        scanner.start() // already running: no second receiver, no second scan
        // Runs the queued scan-results broadcast on the main looper, where the receiver gets it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("GartaRia-1", "gartaria_2"), found)
        assertTrue(wifi.isWifiEnabled)
        scanner.stop()
        app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        // After stop the receiver is gone, so the fresh broadcast adds nothing to the two SSIDs
        // found.
        assertEquals(2, found.size)
    }
}
