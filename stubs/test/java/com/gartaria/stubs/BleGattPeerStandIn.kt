@file:Suppress("DEPRECATION") // BLEProtocol uses the pre-Android-13 GATT value API
package com.gartaria.stubs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import com.gartaria.android.communication.protocol.ble.BLEPacketBuilder
import com.gartaria.android.communication.protocol.ble.BLEPacketSplitter
import com.gartaria.android.communication.protocol.ble.Constants
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothManager
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.CopyOnWriteArrayList

/**
 * STAND-IN for the BLE side of a GartaRia Tap device (tests and runs only): the device end of the
 * GATT link that BLEProtocol opens to [mac], under Robolectric. On each connectGatt it shows the
 * device connected in BluetoothManager and offers the upgrade service, whose app-info value holds
 * [firmware] (bytes 2 and 3: major, minor; [NOTIFICATION] or [INDICATION]), and, when [tapService], the SPP-over-LE buffer service (without it BLEProtocol reports
 * NotATapDeviceException). Robolectric's ShadowBluetoothGatt acknowledges the descriptor write and
 * each characteristic write; [GattShadow] (list it in `@Config(shadows = [BleGattPeerStandIn.GattShadow::class])`)
 * hands the written chunks here: they are gathered with BLEPacketBuilder (one write is the whole frame
 * when the app enabled indication), the frame goes to [device],
 * and the answer comes back in checksummed chunks (BLEPacketSplitter) through onCharacteristicChanged,
 * with a wrong checksum when [corruptChecksum].
 * Make it inside the test: it hooks the BluetoothDevice that Robolectric's adapter keeps for [mac].
 */
class BleGattPeerStandIn(
    private val device: TapDeviceStandIn,
    mac: String,
    firmware: ByteArray = NOTIFICATION,
    tapService: Boolean = true,
) : ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    /** When true, the last chunk of each answer carries a wrong checksum (BLEProtocol then reads 0x6602). */
    @Volatile var corruptChecksum = false
    /** When set, no write is queued: writeCharacteristic answers false, as Android does when busy. */
    @Volatile var refuseWrites = false

    /** Every chunk the app wrote, in order. */
    val writtenChunks: MutableList<ByteArray> = CopyOnWriteArrayList()

    private val buffer = BluetoothGattCharacteristic(Constants.CHARACTERISTIC_SPP_OVER_LE_BUFFER,
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or
            BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_INDICATE,
        PERMISSION_WRITE).apply {
        addDescriptor(BluetoothGattDescriptor(Constants.CLIENT_CHARACTERISTIC_CONFIGURATION_DESC_UUID, PERMISSION_READ or PERMISSION_WRITE))
    }
    private val services = listOfNotNull(
        service(Constants.SERVICE_UPGRADE_UUID, BluetoothGattCharacteristic(Constants.CHARACTERISTIC_UPGRADE_APP_INFO,
            BluetoothGattCharacteristic.PROPERTY_READ, PERMISSION_READ).apply { value = firmware }),
        if (tapService) service(Constants.SERVICE_SPP_OVER_LE, buffer) else null)
    private val received = BLEPacketBuilder(255)

    init {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setGattConnectionInterceptor(this)
    }

    override fun onNewGattConnection(gatt: BluetoothGatt) {
        val shadow = Shadow.extract<Any>(gatt) as? GattShadow
            ?: error("list BleGattPeerStandIn.GattShadow in @Config(shadows)")
        shadow.peer = this
        received.reset()
        services.forEach(shadow::addDiscoverableService)
        shadow.allowCharacteristicNotification(buffer)
        shadowOf(manager()).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, gatt.device)
        shadow.notifyConnection(gatt.device.address)
    }

    /** Takes one written chunk; returns the whole frame once it has come. */
    private fun receive(chunk: ByteArray): ByteArray? {
        writtenChunks += chunk.copyOf()
        val ccc = buffer.getDescriptor(Constants.CLIENT_CHARACTERISTIC_CONFIGURATION_DESC_UUID).value
        if (ccc.contentEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) return chunk.copyOf()
        received.append(chunk)
        if (!received.hasAllChunks()) return null
        check(received.isChecksumValid) { "the app sent a frame with a wrong checksum" }
        return received.data.also { received.reset() }
    }

    private fun answer(gatt: BluetoothGatt, shadow: GattShadow, frame: ByteArray) {
        val chunks = BLEPacketSplitter.wrapWithChecksum(device.handle(frame), 20)
        while (chunks.hasNextPacket()) {
            val chunk = chunks.nextPacket
            if (corruptChecksum && !chunks.hasNextPacket()) chunk[chunk.lastIndex] = (chunk.last().toInt() xor 0xFF).toByte()
            buffer.value = chunk
            shadow.gattCallback.onCharacteristicChanged(gatt, buffer, chunk)
        }
    }

    /** Robolectric's BluetoothGatt shadow, with the peer on the device side of its writes and reads. */
    @Implements(BluetoothGatt::class)
    class GattShadow : ShadowBluetoothGatt() {
        @RealObject private lateinit var gatt: BluetoothGatt
        internal var peer: BleGattPeerStandIn? = null

        /** The value once, through the callback Android 13+ calls (which hands on to the older one). */
        @Implementation
        override fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
            // Unlike Android, which refuses a characteristic without PROPERTY_READ and calls back
            // later on another thread, this answers every read at once and returns true.
            gattCallback.onCharacteristicRead(gatt, characteristic, characteristic.value, BluetoothGatt.GATT_SUCCESS)
            return true
        }

        /** The chunk goes to the peer, the write is acknowledged, then a whole frame is answered. */
        @Implementation
        override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
            if (peer?.refuseWrites == true) return false
            val frame = peer?.receive(characteristic.value)
            // The answer is delivered inside writeCharacteristic, before it returns. On Android,
            // characteristic changes arrive later on another thread.
            return super.writeCharacteristic(characteristic).also { if (it && frame != null) peer!!.answer(gatt, this, frame) }
        }

        /**
         * The link goes down at once in BluetoothManager. No STATE_DISCONNECTED callback comes back for
         * a disconnect the app asked for: BLEProtocol's handler would re-enter its closeAndDisconnect.
         */
        @Implementation
        override fun disconnect() {
            ReflectionHelpers.getStaticField<MutableList<Any>>(ShadowBluetoothManager::class.java, "bleDevices")
                .removeIf { ReflectionHelpers.callInstanceMethod<BluetoothDevice>(it, "device") == gatt.device }
        }
    }

    companion object {
        /** App-info values: firmware 1.1 selects notification (chunks), 1.0 indication (one write). */
        val NOTIFICATION = byteArrayOf(0, 0, 1, 1)
        val INDICATION = byteArrayOf(0, 0, 1, 0)

        private fun service(uuid: java.util.UUID, characteristic: BluetoothGattCharacteristic) =
            BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { addCharacteristic(characteristic) }

        private fun manager() = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java)
    }
}
