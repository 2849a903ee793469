/*
 * Tests WIFIProtocol under Robolectric. The first test puts the access point in the scan results
 * and serves the tap over TCP on port 2000. It then checks the saved network, the rejoin after
 * Wi-Fi drops, and how an answer later than the timeout is handled. The second test checks the two
 * ways connect fails.
 */
package com.gartaria.android.communication.protocol.socket.WIFI

import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import com.gartaria.android.communication.protocol.socket.WIFI.exceptions.APNotInRangeException
import com.gartaria.android.communication.protocol.socket.WIFI.exceptions.NotConnectedToAccessPointException
import com.gartaria.android.device.GET_SERIAL
import com.gartaria.android.device.api.client.exceptions.DeviceNotConnectedException
import com.gartaria.android.device.api.protocol.exception.TimeOutException
import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.android.device.waitUntil
import com.gartaria.stubs.TapDeviceStandIn
import com.gartaria.stubs.WifiAccessPointStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowScanResult

/** Join the device's access point, then talk to it over TCP (port 2000 of 127.0.0.1). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WifiAccessPointStandIn::class])
class WIFIProtocolTest {
    private val app = RuntimeEnvironment.getApplication()
    private val wifi = app.getSystemService(WifiManager::class.java)!!
    private val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
    /**
     * The WPA configuration both tests use; its SSID is the one the first test puts in the scan
     * results.
     */
    private val config = WIFIProtocol.createConfiguration("GartaRia-42", WIFIProtocol.SecurityType.WPA, "secret")

    @Test
    fun joinsTheAccessPointThenAServiceCallAnswers() {
        // Without this scan result connect fails with APNotInRangeException, as the second test
        // shows.
        shadowOf(wifi).setScanResults(listOf(ShadowScanResult.newInstance("GartaRia-42", "02:00:00:00:00:42", "[WPA2-PSK-CCMP]", -40, 2412)))
        TapDeviceStandIn().use { tap ->
            tap["/3//2"] = "SN-42".toByteArray()
            tap.serveTcp(2000)
            val factory = WIFIProtocolFactory(config, "127.0.0.1")
            val device = GartaRiaDevice.fromProtocol(factory.create(app))
            device.connect()
            assertEquals("SN-42", device.service.device.getSerialNumber().get())
            val saved = wifi.configuredNetworks.single()
            // The saved SSID is in quotes, Android's form for text SSIDs, and the phone is
            // connected to that very network id.
            assertEquals("\"GartaRia-42\"" to saved.networkId, saved.SSID to wifi.connectionInfo.networkId)
            device.disconnect()
            // Wi-Fi dropped: a new protocol reuses the saved network and joins it again.
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, false))
            // A 500 ms send timeout, so the 800 ms answer delay below outlasts it.
            val link = factory.create(app).apply { configuration.sendTimeoutMillis = 500 }
            val again = GartaRiaDevice.fromProtocol(link).apply { connect() }
            assertEquals("SN-42", again.service.device.getSerialNumber().get())
            // The rejoin reused the saved network and added none.
            assertEquals(1, wifi.configuredNetworks.size)
            // An answer later than the send timeout drops the socket: it is not read as the next answer.
            tap.answerDelayMillis = 800
            assertThrows(TimeOutException::class.java) { link.send(GET_SERIAL) }
            // waitUntil polls every 20 ms, for up to 10 s, until checkSocketConnection reports the
            // socket gone.
            waitUntil("the socket dropped") { !link.checkSocketConnection() }
            // After reconnecting, a plain write then read obeys the same timeout: the first read
            // times out, and the second finds the socket dropped instead of reading the late
            // answer to the first write.
            link.connect()
            link.write(GET_SERIAL)
            assertThrows(TimeOutException::class.java) { link.read() }
            link.write(GET_SERIAL)
            assertThrows(DeviceNotConnectedException::class.java) { link.read() }
            again.disconnect()
        }
    }

    @Test
    fun failsWhenTheAccessPointIsOutOfRangeOrThereIsNoNetwork() {
        // No scan results are set, so the access point is not in range.
        assertThrows(APNotInRangeException::class.java) { WIFIProtocolFactory(config, "127.0.0.1").create(app).connect() }
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertThrows(NotConnectedToAccessPointException::class.java) {
            // With no configuration and no active network there is nothing to join, so connect
            // reports that it is not connected to an access point.
            WIFIProtocolFactory(null, "127.0.0.1").create(app).connect()
        }
    }
}
