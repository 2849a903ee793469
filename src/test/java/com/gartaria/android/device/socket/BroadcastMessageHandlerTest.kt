package com.gartaria.android.device.socket

import android.os.AsyncTask.Status.FINISHED
import android.os.AsyncTask.Status.RUNNING
import com.gartaria.android.communication.protocol.socket.SocketConnectionHandler
import com.gartaria.android.device.freePort
import com.gartaria.android.device.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class BroadcastMessageHandlerTest {
    /** What one TCP client of the server sends reaches every other client, not the sender. */
    @Test
    fun broadcastsToTheOtherClients() {
        // Port 0 lets the system pick a free port, which is read back below.
        val server = DefaultSocketServer().setPort(0).apply { connect() }
        val handler = BroadcastMessageHandler(server)
        handler.execute()
        val port = server.socketServer.localPort
        val clients = List(3) { Socket("127.0.0.1", port).apply { soTimeout = 5000 } }
        fun Socket.send(text: String) = getOutputStream().write(text.toByteArray())
        fun Socket.receive() = ByteArray(16).let { String(it, 0, getInputStream().read(it)) }
        clients[2].send("ping") // clients are accepted in order: once the last is read, all are served
        // The sender is left out of the broadcast.
        assertEquals(listOf("ping", "ping"), clients.take(2).map { it.receive() })
        clients[0].send("hello")
        assertEquals(listOf("hello", "hello"), clients.drop(1).map { it.receive() })
        // A shorter timeout keeps the expected failing read brief.
        clients[0].soTimeout = 500
        assertThrows(SocketTimeoutException::class.java) { clients[0].getInputStream().read() }
        // A reset connection is closed after its first error, not read again and again.
        Socket("127.0.0.1", port).apply { setSoLinger(true, 0) }.close()
        fun resetErrors() = ShadowLog.getLogsForTag("BroadcastMessageHandler").count { it.throwable is SocketException }
        waitUntil("the reset read") { resetErrors() > 0 }
        // This gives the handler time to read the socket again, if it would. A count still at 1
        // shows it closed the socket.
        Thread.sleep(300)
        assertEquals(1, resetErrors())
        handler.cancel(true)
        clients.forEach { it.close() }
        server.socketServer.close()
    }

    /** A stopped server closes its clients, and runs again on the same port. */
    @Test
    fun stopClosesClientsAndServerRunsAgain() {
        val received = LinkedBlockingQueue<String>()
        // A fixed port is used so the second run can be checked to bind the same one.
        val server = DefaultSocketServer().setPort(freePort())
            .setSocketListener { _: SocketConnectionHandler, msg: ByteArray -> received.add(String(msg)) }
        repeat(2) {
            server.runAsync()
            waitUntil("the server running") { server.status == RUNNING }
            Socket("127.0.0.1", server.port).use { client ->
                client.soTimeout = 5000
                client.getOutputStream().write("hi".toByteArray())
                // Once the message arrives, the client's handler is running, so stopping must also
                // close this client.
                assertEquals("hi", received.poll(5, SECONDS)) // the client's handler is up
                server.stopAsync()
                // -1 is end of stream: the server closed this client.
                assertEquals(-1, client.getInputStream().read())
            }
            // The next runAsync must wait until the task has finished.
            waitUntil("the server stopped") { server.status == FINISHED }
        }
    }
}
