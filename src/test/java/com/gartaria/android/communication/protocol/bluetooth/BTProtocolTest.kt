/*
 * Connects a GartaRiaDevice over RFCOMM through the RfcommPeerStandIn shadow and reads the serial
 * number the tap holds.
 */
package com.gartaria.android.communication.protocol.bluetooth

import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.stubs.RfcommPeerStandIn
import com.gartaria.stubs.TapDeviceStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A device over classic Bluetooth, an RFCOMM socket leading to the device stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RfcommPeerStandIn::class])
class BTProtocolTest {
    /**
     * device is static on RfcommPeerStandIn, so it is cleared after each test to keep one test's
     * tap out of the next.
     */
    @After fun tearDown() { RfcommPeerStandIn.device = null }

    @Test
    fun serviceCallOverRfcommAnswers() {
        // The answer to GET /3//2 comes from this store.
        RfcommPeerStandIn.device = TapDeviceStandIn().apply { this["/3//2"] = "SN-42".toByteArray() }
        val device = GartaRiaDevice.fromProtocol(BTProtocolFactory("AA:BB:CC:DD:EE:12").create(RuntimeEnvironment.getApplication()))
        device.connect()
        assertEquals("SN-42", device.service.device.getSerialNumber().get())
        device.disconnect()
    }
}
