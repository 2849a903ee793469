/*
 * Reports a characteristic write that could not be queued, naming the characteristic's UUID and
 * the GATT's device.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.gartaria.android.device.api.protocol.exception.GartaRiaComException;

/**
 * Thrown when a characteristic write cannot be queued.
 */
public class CannotWriteCharacteristicException extends GartaRiaComException {
    public CannotWriteCharacteristicException(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Both arguments must be non-null, because their getters build the message.
        super("Cannot write characteristic " + characteristic.getUuid() + " of " + gatt.getDevice());
    }
}
