/*
 * Reports a characteristic read that could not start, naming the characteristic's UUID and the
 * device.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.gartaria.android.device.api.protocol.exception.GartaRiaComException;

/**
 * Thrown when a characteristic read cannot be started.
 */
public class CannotReadValueCharacteristicException extends GartaRiaComException {
    public CannotReadValueCharacteristicException(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Both arguments must be non-null, because their getters are called to build the message.
        super("Cannot read characteristic " + characteristic.getUuid() + " of " + gatt.getDevice());
    }
}
