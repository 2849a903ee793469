/*
 * Runs NFCIntentDeviceFactory.create under Robolectric against a tap device that answers IsoDep
 * commands and a TCP port, with values stored under request paths. The success test follows the
 * whole flow through the ordered event types. It then checks the Wi-Fi settings read over NFC, the
 * configured network, the registered device and a read over the new link. The failure tests cover
 * an intent without a tag, a refused card select and a protocol with no factory.
 */
package com.gartaria.android.device.device.impl.factory

import android.net.wifi.WifiManager
import com.gartaria.android.communication.protocol.socket.WIFI.WIFIProtocol
import com.gartaria.android.communication.protocol.socket.WIFI.WIFIProtocolFactory
import com.gartaria.android.device.api.protocol.HostProtocol
import com.gartaria.android.device.device.impl.factory.NFCIntentDeviceFactory.EventType.*
import com.gartaria.android.device.device.impl.manager.DeviceManager
import com.gartaria.stubs.IsoDepStandIn
import com.gartaria.stubs.NfcTapStandIn
import com.gartaria.stubs.TapDeviceStandIn
import com.gartaria.stubs.WifiAccessPointStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowScanResult

/** A device from an NFC tap, paired over the IsoDep link, switched to the tag's Wi-Fi. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [IsoDepStandIn::class, WifiAccessPointStandIn::class])
class NFCIntentDeviceFactoryTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Values the factory reads over the link, keyed by path; the serial is read back over Wi-Fi at
     * the end of the first test.
     */
    private val tap = TapDeviceStandIn().apply {
        this["/3//2"] = "SN-42".toByteArray()
        this["/1024//16"] = "wifi-key".toByteArray() // wep key
        this["/1024//35"] = "127.0.0.1".toByteArray() // Wi-Fi hostname: the device's IP
    }

    /**
     * Each test gets this tap as the IsoDep device; tearDown closes it and clears the field so no
     * test sees another's device.
     */
    @Before fun setUp() { IsoDepStandIn.device = tap }
    @After fun tearDown() { tap.close(); IsoDepStandIn.device = null }

    @Test
    fun tapPairsOverNfcThenSwitchesToWifiAndRegisters() {
        val wifi = app.getSystemService(WifiManager::class.java)!!
        // A scan result whose SSID matches the network name carried by the tag used below.
        shadowOf(wifi).setScanResults(listOf(ShadowScanResult.newInstance("GartaRia-7", "02:00:00:00:00:07", "[WPA2-PSK-CCMP]", -40, 2412)))
        tap.serveTcp(2000) // WIFIProtocol's fixed port
        val factory = NFCIntentDeviceFactory(NfcTapStandIn.wifi("GartaRia-7"), true)
        val events = mutableListOf<Any>()
        // Keeps only each event's type, in emission order, which the list below is compared
        // against.
        factory.eventStreams.subscribe { events += it.type }

        val device = factory.create(app)

        assertEquals(listOf(READ_NFC_TAG, START_NFC_CONNECTION, NFC_CONNECTION_SUCCESSFUL, NFC_PAIRING_SUCCESSFUL,
            START_SWITCH_TO_PREFERED_PROTOCOl, SWITCH_TO_PREFERED_PROTOCOL_SUCCESS, DEVICE_CREATED), events)
        // key and IP were read from the device over NFC
        val alternative = factory.alternativeProtocolFactory as WIFIProtocolFactory
        assertEquals("127.0.0.1", alternative.deviceIp)
        // Android stores SSID and pre-shared key in double quotes; the key is the /1024//16 value
        // read over NFC.
        assertEquals("\"GartaRia-7\"" to "\"wifi-key\"", wifi.configuredNetworks.single().let { it.SSID to it.preSharedKey })
        assertTrue(device.currentProtocol is WIFIProtocol)
        // The created device must be registered in the default DeviceManager under its tag.
        assertSame(device, DeviceManager.getDefaultInstance().get(device.tag))
        assertEquals("SN-42", device.service.device.getSerialNumber().get())
        device.disconnect()
    }

    @Test
    fun intentWithoutTagOrRefusedCardSelectFails() {
        assertThrows(IllegalArgumentException::class.java) { NFCIntentDeviceFactory(NfcTapStandIn.intent(null), false).create(app) }
        // The card now answers the select with this status, which the exception message must show.
        tap.selectStatus = 0x6A82
        val factory = NFCIntentDeviceFactory(NfcTapStandIn.bluetooth("AA:BB:CC:DD:EE:07"), false)
        val e = assertThrows(NFCIntentDeviceFactory.NfcPairingException::class.java) { factory.create(app) }
        assertTrue(e.message, e.message!!.contains("0x6A82"))
        // pairing stopped the flow: neither the preferred protocol nor the device came
        assertEquals(NFC_CONNECTION_SUCCESSFUL, factory.eventStreams.blockingFirst().type)
        assertEquals(null, factory.alternativeProtocolFactory)
    }

    @Test
    fun switchToAProtocolWithoutFactoryFails() {
        // The payload proto=MQTT asks for a switch to MQTT, which must fail with MQTT named in the
        // exception.
        val factory = NFCIntentDeviceFactory(NfcTapStandIn.intent(NfcTapStandIn.tag(), "proto=MQTT"), true)
        val e = assertThrows(NFCIntentDeviceFactory.CannotSwitchProtocolException::class.java) { factory.create(app) }
        assertEquals(HostProtocol.MQTT, e.protocolType)
    }
}
