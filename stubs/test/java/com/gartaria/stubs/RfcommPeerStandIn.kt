package com.gartaria.stubs

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothSocket
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.IOException
import java.util.UUID
import kotlin.concurrent.thread

/**
 * STAND-IN for the classic Bluetooth (RFCOMM) side of a GartaRia Tap device (tests and runs only):
 * a Robolectric shadow of [BluetoothDevice] (list it in `@Config(shadows = [RfcommPeerStandIn::class])`)
 * whose createRfcommSocketToServiceRecord gives a new socket per call (Robolectric's own hands out
 * one shared socket, dead once closed) and, when [device] is set, serves it: a thread reads what
 * the socket's output stream received (ShadowBluetoothSocket's output stream sink), runs each read
 * through [TapDeviceStandIn.handle] and writes the answer to its input stream feeder, until the
 * socket is closed. Streams are Robolectric's pipes: a frame or answer over 1024 bytes comes in parts.
 */
@Implements(BluetoothDevice::class)
class RfcommPeerStandIn : ShadowBluetoothDevice() {
    @RealObject private lateinit var realDevice: BluetoothDevice

    @Implementation
    override fun createRfcommSocketToServiceRecord(uuid: UUID): BluetoothSocket {
        // The uuid is ignored and every socket leads to [device]. Android instead looks up the
        // service record for that uuid on the remote device.
        val socket = ReflectionHelpers.callStaticMethod<BluetoothSocket>(ShadowBluetoothSocket::class.java, "create",
            ClassParameter.from(BluetoothDevice::class.java, realDevice))
        device?.let { serve(socket, it) }
        return socket
    }

    companion object {
        /** The device every RFCOMM socket leads to; set it in the test (it outlives the test otherwise). */
        @JvmStatic @Volatile var device: TapDeviceStandIn? = null

        private fun serve(socket: BluetoothSocket, tap: TapDeviceStandIn) = thread(isDaemon = true, name = "rfcomm-peer") {
            val shadow = Shadow.extract<ShadowBluetoothSocket>(socket)
            val buffer = ByteArray(1240) // BTProtocol's read size
            var opened = false
            try {
                while (true) {
                    val open = socket.isConnected
                    opened = opened || open
                    if (shadow.outputStreamSink.available() > 0) {
                        val n = shadow.outputStreamSink.read(buffer)
                        shadow.inputStreamFeeder.apply { write(tap.handle(buffer.copyOf(n))); flush() }
                    } else if (opened && !open) {
                        break // closed by the app
                    } else {
                        Thread.sleep(2)
                    }
                }
            } catch (e: IOException) {
                // the app's end of the pipe is gone
            }
        }
    }
}
