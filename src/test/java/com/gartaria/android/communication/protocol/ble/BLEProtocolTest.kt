/*
 * Runs BLEProtocol against BleGattPeerStandIn under Robolectric, with the GATT shadow registered
 * in the Config. Each test builds a peer for a MAC before the factory creates the protocol for
 * that address. The first test makes service calls through it in the default mode and in
 * indication mode. The second drives BLEPacketSplitter and BLEPacketBuilder directly. The third
 * covers an oversized frame, refused writes, a bad checksum and a peer without the Tap service.
 */
package com.gartaria.android.communication.protocol.ble

import com.gartaria.android.communication.protocol.ble.exception.CannotWriteCharacteristicException
import com.gartaria.android.device.GET_SERIAL
import com.gartaria.android.device.api.client.exceptions.NotATapDeviceException
import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.stubs.BleGattPeerStandIn
import com.gartaria.stubs.TapDeviceStandIn
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A device over BLE, frames cut into checksummed chunks of at most 20 bytes. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BleGattPeerStandIn.GattShadow::class])
class BLEProtocolTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds "SN-42" at /3//2, the serial number path that GET_SERIAL asks for.
     */
    private val tap = TapDeviceStandIn().apply { this["/3//2"] = "SN-42".toByteArray() }

    @Test
    fun serviceCallsGoThroughChunkedFrames() {
        val peer = BleGattPeerStandIn(tap, MAC)
        val device = GartaRiaDevice.fromProtocol(BLEProtocolFactory(MAC).create(app))
        device.connect()
        val name = "N".repeat(200) // a 212-byte frame each way
        device.service.gartaria.putAppName(name).execute()
        assertEquals(name, device.service.gartaria.getAppName().get())
        // The put frame alone is 2 length bytes + 212 + 1 checksum byte = 215 bytes, which needs
        // 11 chunks at 20 bytes each; the get request adds at least one more write, hence more
        // than 11.
        assertTrue(peer.writtenChunks.size > 11 && peer.writtenChunks.all { it.size <= 20 })
        device.disconnect()

        // Older firmware selects indication: a short frame goes out in one write.
        BleGattPeerStandIn(tap, OLD_MAC, BleGattPeerStandIn.INDICATION)
        val old = GartaRiaDevice.fromProtocol(BLEProtocolFactory(OLD_MAC).create(app))
        old.connect()
        assertEquals("SN-42", old.service.device.getSerialNumber().get())
        old.disconnect()
    }

    @Test
    fun splitterAndBuilderRules() {
        val data = ByteArray(300) { (it * 7).toByte() }
        val checksum = data.fold(0) { x, b -> x xor (b.toInt() and 0xFF) }
        // Drains the splitter until hasNextPacket is false; the 64 asked for is cut to 20 bytes
        // per chunk.
        val chunks = BLEPacketSplitter.wrapWithChecksum(data, 64).let { s -> generateSequence { if (s.hasNextPacket()) s.nextPacket else null }.toList() }
        assertEquals(List(15) { 20 } + 3, chunks.map { it.size }) // capped at 20; 2 + 300 + 1 bytes
        // 300 = 0x012C, so the two length bytes are 1 and 44.
        assertArrayEquals(byteArrayOf(1, 44), chunks[0].copyOf(2)) // length U2 big-endian
        assertEquals(checksum, chunks.last().last().toInt() and 0xFF)

        val builder = BLEPacketBuilder(400)
        builder.append(chunks[0].copyOf(1)) // the length is not whole yet
        assertFalse(builder.hasAllChunks())
        // Feeds the other 19 bytes of the first chunk, so the length arrives split across two
        // appends.
        builder.append(chunks[0].copyOfRange(1, 20))
        chunks.drop(1).forEach { builder.append(it) }
        assertTrue(builder.hasAllChunks() && builder.isChecksumValid)
        assertArrayEquals(data, builder.data)
    }

    @Test
    fun oversizedFrameWrongChecksumAndMissingBufferServiceFail() {
        val peer = BleGattPeerStandIn(tap, MAC)
        val protocol = BLEProtocolFactory(MAC).create(app)
        GartaRiaDevice.fromProtocol(protocol).connect()
        // send rejects a 246-byte frame with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { protocol.send(ByteArray(246)) }
        peer.refuseWrites = true // a first chunk that cannot be queued does not block the next frame
        val refused = assertThrows(Exception::class.java) { protocol.send(GET_SERIAL) }
        assertTrue(refused.toString(), generateSequence<Throwable>(refused) { it.cause }.any { it is CannotWriteCharacteristicException })
        peer.refuseWrites = false
        // 0x45 opens a good serial answer, as in SERIAL_ANSWER, so the refused frame did not hold
        // up this one.
        assertEquals(0x45, protocol.send(GET_SERIAL)[0].toInt())
        peer.corruptChecksum = true
        val answer = protocol.send(GET_SERIAL)
        // The call still returns a frame, but it ends in 0x66, 0x02 instead of the 0x90, 0x00 that
        // close a good answer.
        assertArrayEquals(byteArrayOf(0x66, 0x02), answer.copyOfRange(answer.size - 2, answer.size))
        protocol.disconnect()

        // A peer without the Tap service at another address; the error may come from connect or
        // from the first call, bare or wrapped once.
        BleGattPeerStandIn(tap, "AA:BB:CC:DD:EE:12", tapService = false)
        val other = GartaRiaDevice.fromProtocol(BLEProtocolFactory("AA:BB:CC:DD:EE:12").create(app))
        val e = assertThrows(Exception::class.java) { other.connect(); other.service.device.getSerialNumber().execute() }
        assertTrue(e.toString(), e is NotATapDeviceException || e.cause is NotATapDeviceException)
    }

    private companion object { const val MAC = "AA:BB:CC:DD:EE:11"; const val OLD_MAC = "AA:BB:CC:DD:EE:10" }
}
