package com.gartaria.android.device.socket

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.Socket
import java.net.SocketTimeoutException

@RunWith(RobolectricTestRunner::class)
class BroadcastMessageHandlerTest {
    /** Job 17: what one TCP client of the server sends reaches every other client, not the sender. */
    @Test
    fun broadcastsToTheOtherClients() {
        val server = DefaultSocketServer().setPort(0).apply { connect() }
        val handler = BroadcastMessageHandler(server)
        handler.execute()
        val port = server.socketServer.localPort
        val clients = List(3) { Socket("127.0.0.1", port).apply { soTimeout = 5000 } }
        fun Socket.send(text: String) = getOutputStream().write(text.toByteArray())
        fun Socket.receive() = ByteArray(16).let { String(it, 0, getInputStream().read(it)) }
        clients[2].send("ping") // clients are accepted in order: once the last is read, all are served
        assertEquals(listOf("ping", "ping"), clients.take(2).map { it.receive() })
        clients[0].send("hello")
        assertEquals(listOf("hello", "hello"), clients.drop(1).map { it.receive() })
        clients[0].soTimeout = 500
        assertThrows(SocketTimeoutException::class.java) { clients[0].getInputStream().read() }
        handler.cancel(true)
        clients.forEach { it.close() }
        server.socketServer.close()
    }
}
