/*
 * Starts RelayEngine with a socket, WebSocket or MQTT source and the tap device as target. It
 * checks that a serial-number request from a client reaches the device and the answer comes back.
 * startRelay waits until both ends report CONNECTED and expects RUNNING. stopRelay asserts that
 * exactly one command went through before stopping. The MQTT test also checks the secret topic and
 * a Parcel round trip of the factory and its settings. The socket test also checks that a taken
 * port is reported.
 */
package com.gartaria.android.device.relay

import android.os.Parcel
import android.os.Parcelable
import com.gartaria.android.communication.protocol.socket.SocketProtocol
import com.gartaria.android.communication.protocol.websocket.WebSocketProtocol
import com.gartaria.android.core.hexstr
import com.gartaria.android.device.*
import com.gartaria.android.device.api.protocol.ComProtocol
import com.gartaria.android.device.api.protocol.ConnectionState.*
import com.gartaria.android.device.device.impl.manager.DeviceManager
import com.gartaria.android.device.relay.RelayServiceInfoModel.State.*
import com.gartaria.android.device.relay.mqtt.MQTTRelayProtocolFactory
import com.gartaria.stubs.TapDeviceStandIn
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.*
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class RelayEngineTest {
    /**
     * Shared by the three tests; each target device comes from standIn.device(), and tearDown
     * closes it.
     */
    private val standIn = TapDeviceStandIn().apply { this["/3//2"] = "SN-1".toByteArray() }

    @After fun tearDown() = standIn.close()

    private fun startRelay(info: RelayServiceInfoModel, source: ComProtocol) = RelayEngine(info, source, standIn.device()).apply {
        start()
        // Polls until source and target both report CONNECTED; only then is RUNNING expected.
        waitUntil("both ends connected") { info.sourceInfo.state == CONNECTED && info.targetInfo.state == CONNECTED }
        assertEquals(RUNNING, info.state)
    }

    private fun stopRelay(relay: RelayEngine) {
        // Each test sends exactly one command, so both counters must be 1 before stopping.
        assertEquals(1, relay.info.commandReceivedByRelayCount)
        assertEquals(1, relay.info.commandSentToTargetCount)
        relay.stop()
        assertEquals(STOPPED, relay.info.state)
        assertEquals(DISCONNECTED, relay.info.sourceInfo.state)
    }

    /** A TCP client of the relay port gets the device's answer; a taken port is reported. */
    @Test
    fun socketSourceRelaysToDevice() {
        val port = freePort()
        val relay = startRelay(RelayServiceInfoModel(), SocketProtocol(InetSocketAddress("127.0.0.1", port)))
        Socket("127.0.0.1", port).use { client ->
            client.soTimeout = 10_000
            client.getOutputStream().write(GET_SERIAL)
            // Reads once into a 64-byte buffer and keeps only the bytes read, expecting the whole
            // answer in that one read.
            assertArrayEquals(SERIAL_ANSWER, ByteArray(64).let { it.copyOf(client.getInputStream().read(it)) })
        }
        stopRelay(relay)

        // Port 0 binds any free port; holding it open makes the relay's own bind on that port
        // fail.
        ServerSocket(0).use { taken ->
            val failed = RelayServiceInfoModel()
            RelayEngine(failed, SocketProtocol(InetSocketAddress("127.0.0.1", taken.localPort)), standIn.device()).start()
            waitUntil("the bind error") { failed.lastError != null }
            assertEquals(9, failed.lastError.code)
            assertTrue(failed.lastError.message!!.startsWith("Cannot start server on port ${taken.localPort}."))
        }
    }

    /** A WebSocket client of port 8080 gets the device's answer. */
    @Test
    fun webSocketSourceRelaysToDevice() {
        // A fixed port, unlike the socket test's freePort.
        val relay = startRelay(RelayServiceInfoModel(), WebSocketProtocol(URI("ws://127.0.0.1:8080")))
        val answers = LinkedBlockingQueue<ByteArray>()
        val client = object : WebSocketClient(URI("ws://127.0.0.1:8080")) {
            // Only binary frames are collected; the relay's answer is expected as one binary
            // message.
            override fun onMessage(bytes: ByteBuffer) { answers.add(ByteArray(bytes.remaining()).also { bytes.get(it) }) }
            override fun onOpen(handshake: ServerHandshake?) {}
            override fun onMessage(message: String?) {}
            override fun onClose(code: Int, reason: String?, remote: Boolean) {}
            override fun onError(ex: Exception?) {}
        }
        assertTrue(client.connectBlocking(10, SECONDS))
        client.send(GET_SERIAL)
        assertArrayEquals(SERIAL_ANSWER, answers.poll(10, SECONDS))
        client.closeBlocking()
        stopRelay(relay)
    }

    /**
     * The MQTT source reads its settings from the device; a command the cloud publishes on
     * COMMAND reaches the device and its answer comes back on ANSWER (frames as hex text). The
     * factory and the settings survive a Parcel.
     */
    @Test
    fun mqttSourceRelaysCloudCommands(): Unit = TestBroker().use { broker ->
        mapOf("/1024//50" to "127.0.0.1", "/1024//51" to "${broker.port}", "/1024//54" to "relay-pw", "/1024//55" to "net-key")
            .forEach { (path, v) -> standIn[path] = v.toByteArray() }
        val context = RuntimeEnvironment.getApplication()
        // Registered with the default DeviceManager so the Parcel round trip can find it by tag.
        val device = DeviceManager.getDefaultInstance().create(standIn.device().apply { connect() })
        val restored = roundTrip(MQTTRelayProtocolFactory(device), MQTTRelayProtocolFactory.CREATOR) // finds the device by its tag
        val protocol = restored.create(context)
        // The secret topic segment: upper-case hex of HMAC-SHA256 keyed by the net key over the client id.
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("net-key".toByteArray(), "HmacSHA256")) }
        // The topic base is GARTARIA_DEV/<serial>_DEV/ followed by 64 hex digits, since
        // HMAC-SHA256 yields 32 bytes.
        val base = "GARTARIA_DEV/SN-1_DEV/" + mac.doFinal("SN-1".toByteArray()).hexstr
        // The factory's only subscription is COMMAND; answers are expected on ANSWER.
        assertArrayEquals(arrayOf("$base/COMMAND"), restored.relayInfo.topics)

        val relay = startRelay(RelayServiceInfoModel(), protocol)
        // Exactly one login, with the serial twice and the /1024//54 value as password.
        assertEquals(listOf("SN-1", "SN-1", "relay-pw"), broker.logins.single())
        val (cloud, answers) = broker.cloud("$base/ANSWER")
        // The command goes out as hex text with QoS 1, not retained.
        cloud.publish("$base/COMMAND", GET_SERIAL.hexstr.toByteArray(), 1, false)
        assertEquals(SERIAL_ANSWER.hexstr, answers.poll(10, SECONDS))
        cloud.disconnect()
        stopRelay(relay)

        val info = restored.relayInfo
        // A factory built from the relay settings alone must round-trip to equal settings.
        assertEquals(info, roundTrip(MQTTRelayProtocolFactory(info), MQTTRelayProtocolFactory.CREATOR).relayInfo)
        device.tag = "not-registered" // a device the manager does not know cannot be read back
        assertThrows(InternalError::class.java) { roundTrip(MQTTRelayProtocolFactory(device), MQTTRelayProtocolFactory.CREATOR) }
    }

    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        // Rewinds to position 0 after writing so CREATOR reads from the start; the parcel is
        // recycled once the copy is built.
        val parcel = Parcel.obtain().apply { value.writeToParcel(this, 0); setDataPosition(0) }
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }
}
