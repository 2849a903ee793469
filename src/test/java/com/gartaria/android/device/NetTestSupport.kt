package com.gartaria.android.device

import com.gartaria.android.communication.protocol.socket.SocketProtocol
import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.stubs.TapDeviceStandIn
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.moquette.broker.security.IAuthenticator
import io.moquette.broker.security.PermitAllAuthorizatorPolicy
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import java.io.Closeable
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue

/** GET /3//2 (serial number) as a request frame, and the stand-in's answer when it holds "SN-1". */
val GET_SERIAL = byteArrayOf(0xA2.toByte(), 0xCA.toByte(), 0, 0, 7, 1, 0, 3, -1, -1, 0, 2)
val SERIAL_ANSWER = byteArrayOf(0x45) + "SN-1".toByteArray() + byteArrayOf(0x90.toByte(), 0)

/**
 * The probe socket is closed on return, so the port is free for the caller to bind.
 */
fun freePort() = ServerSocket(0).use { it.localPort }

fun waitUntil(what: String, condition: () -> Boolean) {
    // Polls every 20 ms for up to 10 s, then fails naming what it waited for.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) { check(System.currentTimeMillis() < end) { "timed out waiting for $what" }; Thread.sleep(20) }
}

/** A device reached over TCP on the stand-in, not yet connected. */
fun TapDeviceStandIn.device(): GartaRiaDevice = GartaRiaDevice.fromProtocol(SocketProtocol(InetSocketAddress("127.0.0.1", serveTcp())))

/** Moquette on 127.0.0.1 at a free port; records each (client id, user, password) it is given. */
class TestBroker : Closeable {
    val port = freePort()
    val logins = CopyOnWriteArrayList<List<String?>>()
    private val server = Server()

    init {
        val props = Properties().apply {
            // Only the TCP listener is opened, and nothing is kept on disk between brokers.
            putAll(mapOf("host" to "127.0.0.1", "port" to "$port", "websocket_port" to "disabled",
                "persistence_enabled" to "false", "telemetry_enabled" to "false"))
        }
        // Every login is accepted: add() on this list always returns true, and that result is the
        // verdict.
        val auth = IAuthenticator { id, user, pw -> logins.add(listOf(id, user, pw?.let { String(it) })) }
        server.startServer(MemoryConfig(props), emptyList(), null, auth, PermitAllAuthorizatorPolicy())
    }

    /** A plain Paho client (the cloud side) subscribed to [topic]; the payloads land in the queue. */
    fun cloud(topic: String): Pair<MqttClient, LinkedBlockingQueue<String>> {
        val queue = LinkedBlockingQueue<String>()
        // The fixed client id "cloud" allows one such client per broker at a time; a second
        // connect with it ends the first.
        val client = MqttClient("tcp://127.0.0.1:$port", "cloud", MemoryPersistence()).apply { connect() }
        // Decoded with the platform charset; relay payloads are ASCII hex, which common charsets
        // read alike.
        client.subscribe(topic) { _, m -> queue.add(String(m.payload)) }
        return client to queue
    }

    override fun close() = server.stopServer()
}
