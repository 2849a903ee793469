/*
 * Tests GartaRiaDevice end to end over SocketProtocol to TapDeviceStandIn, whose store maps paths
 * such as "/3//2" to raw bytes and knows one user, admin. Each test sets store entries and calls
 * typed services or device methods. It then checks both the result and what the store now holds.
 * connected() gives a device already connected to the tap, and close() stops the tap after each
 * test.
 */
package com.gartaria.android.device.device.impl

import com.gartaria.android.communication.protocol.socket.SocketProtocol
import com.gartaria.android.device.device
import com.gartaria.android.device.freePort
import com.gartaria.android.device.api.client.exceptions.CommandExecutionException
import com.gartaria.android.device.api.client.exceptions.DeviceNotConnectedException
import com.gartaria.android.device.api.client.exceptions.InvalidGartaRiaFrame
import com.gartaria.android.device.api.client.response.DeviceResponseError
import com.gartaria.android.device.api.protocol.ComProtocol
import com.gartaria.android.device.api.protocol.ConnectionState
import com.gartaria.android.device.api.protocol.ConnectionState.*
import com.gartaria.android.device.device.api.service.builder.ServiceFactory
import com.gartaria.android.device.device.api.service.definition.LoraService
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.converter.InterfaceLockConverter
import com.gartaria.android.device.device.impl.converter.SinglePacketConverter
import com.gartaria.android.device.device.impl.model.InterfaceLock
import com.gartaria.android.device.device.impl.model.LoraConfig
import com.gartaria.android.device.device.impl.model.SinglePacket
import com.gartaria.android.device.device.impl.singlepacket.SinglePacketProgress
import com.gartaria.stubs.TapDeviceStandIn
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ConnectException
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/** Typed services, device facts and state, password change, multi-request and single packet, and the client's frame errors, through SocketProtocol to the Tap device stand-in. */
@RunWith(RobolectricTestRunner::class)
class GartaRiaDeviceTcpTest {
    private val tap = TapDeviceStandIn(mapOf("admin" to "secret"))

    private fun connected() = tap.device().apply { connect() }

    @After fun close() = tap.close()

    @Test
    fun typedServicesReadWriteAndReportErrors() {
        tap["/3//2"] = "SN-0042".toByteArray()
        val device = connected()
        val s = device.service
        assertEquals("SN-0042", s.device.serialNumber.get())
        // putValue(7, ...) lands at store path /1029/7/4 and reads back through getValue.
        s.variable.putValue(7, byteArrayOf(1, 2, 3)).execute().successful()
        assertArrayEquals(byteArrayOf(1, 2, 3), s.variable.getValue(7).get())
        assertArrayEquals(byteArrayOf(1, 2, 3), tap["/1029/7/4"])
        // The manufacturer path is not in the store: execute returns an unsuccessful response with
        // code 0x84, while get throws instead.
        s.device.manufacturer.execute().let { assertFalse(it.isSuccessful); assertEquals(0x84.toByte(), it.codeRet()) }
        assertThrows(DeviceResponseError::class.java) { s.device.manufacturer.get() }

        // Builds LoraService on its own, from the device's client and the converter table, rather
        // than through device.service.
        val factory = ServiceFactory.create(device.client, ConverterMapping.entries)
        val lora = factory.create(LoraService::class.java)
        lora.putConfig(LoraConfig(classB = true, singlePacketEnabled = true)).execute().successful()
        // Compared as strings: the config that was put must come back with the same two flags set.
        assertEquals(LoraConfig(classB = true, singlePacketEnabled = true).toString(), lora.config.get().toString())
    }

    @Test
    fun deviceFactsCacheStateAndDisconnect() {
        mapOf("/3//2" to "SN-1", "/1024//9" to "pump").forEach { (p, v) -> tap[p] = v.toByteArray() }
        // Four zero bytes at /1024//10 make isConfigured false; once 1, 2, 0, 0 is stored, a newly
        // connected device reads true.
        tap["/1024//10"] = byteArrayOf(0, 0, 0, 0)
        val states = mutableListOf<ConnectionState>()
        val device = tap.device()
        // Collects every state change from connect onwards; the list is checked in order after
        // disconnect.
        device.addConnectionStateChangeListener(ComProtocol.OnConnectionStatusChangeListener { s, _ -> states += s }, true)
        device.connect()
        device.tag = "bench"
        assertEquals("SN-1", device.serialNumber)
        assertFalse(device.isConfigured)
        tap["/3//2"] = "SN-2".toByteArray()
        tap["/1024//10"] = byteArrayOf(1, 2, 0, 0)
        assertEquals("SN-1", device.serialNumber) // cached per call
        // toString carries the tag, the app name from /1024//9, the cached serial and the current
        // protocol.
        assertEquals("Device{tag= bench, appName='pump', serialNumber='SN-1', connection='${device.currentProtocol}'}", device.toString())
        val other = connected()
        assertTrue(other.isConfigured)
        other.disconnect()

        device.login("admin", "secret").execute().get(5, TimeUnit.SECONDS)
        assertEquals("admin", tap.loggedInUser)
        device.disconnect() // logs out first
        assertNull(tap.loggedInUser)
        assertFalse(device.authState.isLoggedIn)
        assertEquals(DISCONNECTED, device.connectionStatus)
        // Disconnect passes through DISCONNECTING; the login and logout between connect and
        // disconnect add no states.
        assertEquals(listOf(CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED), states)
        // Once disconnected, service calls throw at execute.
        assertThrows(DeviceNotConnectedException::class.java) { device.service.device.serialNumber.execute() }

        val port = freePort() // nothing listens there yet: the connect fails, and a retry works
        val late = GartaRiaDevice.fromProtocol(SocketProtocol(InetSocketAddress("127.0.0.1", port)))
        assertThrows(ConnectException::class.java) { late.connect() }
        tap.serveTcp(port)
        late.connect()
        // A device first connected after the store changed reads the new serial.
        assertEquals("SN-2", late.serialNumber)
        late.disconnect()
    }

    @Test
    fun changePasswordPlainOrHashedPerLock() {
        val device = connected()
        assertThrows(NullPointerException::class.java) { device.changePassword("n3w-pass") } // group read 4.04
        // The failed change wrote nothing under /1025.
        assertTrue(tap.store.keys.none { it.startsWith("/1025") })
        // With 0, 3 stored at /1024//7, the new password goes to /1025/3/2.
        tap["/1024//7"] = byteArrayOf(0, 3)
        assertTrue(device.changePassword("n3w-pass").isSuccessful)
        assertArrayEquals("n3w-pass".toByteArray(), tap["/1025/3/2"])
        tap["/1024//6"] = InterfaceLockConverter.instance().encode(InterfaceLock(hashPassword = true))
        assertTrue(device.changePassword("n3w-pass").isSuccessful)
        // Under the hashed lock the stored value is the first 16 bytes of the password's SHA-256,
        // not the text.
        val hash = MessageDigest.getInstance("SHA-256").digest("n3w-pass".toByteArray()).copyOf(16)
        assertArrayEquals(hash, tap["/1025/3/2"])
    }

    @Test
    fun multiRequestDecodedCachedAndFallback() {
        tap["/3//2"] = "SN-6".toByteArray()
        tap["/1024//9"] = "pump".toByteArray()
        val device = connected()
        val s = device.service
        // Three calls go in one multi-request; the manufacturer path is not in the store.
        val multi = device.commands(s.device.manufacturer, s.device.serialNumber, s.gartaria.appName)
        assertTrue(multi.isSuccessful)
        // the 4.04 item is left out; the others keep the decoder of their own call
        assertEquals(listOf("SN-6", "pump"), multi.body()!!.map { it.body() })
        tap["/3//2"] = "SN-7".toByteArray()
        // The multi-request filled the serial cache, so the later store change to SN-7 is not
        // seen.
        assertEquals("SN-6", device.serialNumber)

        // With multi-request support off, the fallback still answers both calls, but the bodies
        // come back as raw ByteArray, and the serial read is fresh, hence SN-7.
        tap.multiRequestSupported = false
        val fallback = device.commands(s.device.serialNumber, s.gartaria.appName)
        assertTrue(fallback.isSuccessful)
        assertEquals(listOf("SN-7", "pump"), fallback.body()!!.map { String(it.body() as ByteArray) })
    }

    @Test
    fun singlePacketSmallAndInParts() {
        val device = connected()
        // A 10-byte packet goes in one part, a 500-byte packet in three.
        for ((size, parts) in listOf(10 to 1, 500 to 3)) {
            val data = ByteArray(size) { it.toByte() }
            val packet = SinglePacket(messageType = SinglePacket.PacketType.DATA_LOG, data = data)
            val progress = device.sendSinglePacket(packet).toList().blockingGet()
            // A packet in parts reports (n, parts, false) for each n, then one final (parts,
            // parts, true): 500 bytes give 1/3, 2/3, 3/3, then 3/3 done, while 10 bytes give only
            // 1/1 done.
            val steps = if (parts == 1) emptyList() else (1..parts).map { SinglePacketProgress(it, parts, false) }
            assertEquals(steps + SinglePacketProgress(parts, parts, true), progress)
            // The stand-in keeps a packet sent in parts only when the CRC step matches
            assertArrayEquals(data, SinglePacketConverter.instance().decode(tap["/1024//80"]!!).data)
        }
    }

    @Test
    fun requestOf250BytesOrMoreIsRejected() {
        val device = connected()
        // 237 data bytes plus 12 bytes of framing make 249, the largest frame accepted.
        device.service.variable.putValue(1, ByteArray(237)).execute().successful() // 249-byte frame
        // One byte more makes a 250-byte frame: the client rejects it by wrapping
        // InvalidGartaRiaFrame in CommandExecutionException, and nothing reaches the store.
        val e = assertThrows(CommandExecutionException::class.java) { device.service.variable.putValue(2, ByteArray(238)).execute() }
        assertTrue(e.cause is InvalidGartaRiaFrame)
        assertNull(tap["/1029/2/4"])
    }
}
