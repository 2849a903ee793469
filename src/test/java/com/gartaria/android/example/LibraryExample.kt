package com.gartaria.android.example

import com.gartaria.android.communication.protocol.socket.SocketProtocol
import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.stubs.TapDeviceStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

/**
 * The library's short example (not a test: run it with -Dtest=LibraryExample): a device over TCP to
 * the Tap device stand-in; read its serial number, write its app name and read it back.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryExample {
    @Test
    fun run() = TapDeviceStandIn().use { tap ->
        tap["/3//2"] = "SN-0042".toByteArray()
        val device = GartaRiaDevice.fromProtocol(SocketProtocol(InetSocketAddress("127.0.0.1", tap.serveTcp())))
        device.connect()
        println("serial number: " + device.service.device.serialNumber.get())
        device.service.gartaria.putAppName("pump").execute().successful()
        println("app name: " + device.service.gartaria.appName.get())
        device.disconnect()
    }
}
