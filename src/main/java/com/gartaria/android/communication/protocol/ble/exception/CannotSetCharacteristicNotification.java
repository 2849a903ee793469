/*
 * Reports that notifications could not be enabled on a characteristic, naming its UUID in the
 * message.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import android.bluetooth.BluetoothGattCharacteristic;

import com.gartaria.android.device.api.protocol.exception.GartaRiaComException;

/**
 * Thrown when notifications cannot be enabled on a characteristic.
 */
public class CannotSetCharacteristicNotification extends GartaRiaComException {
    public CannotSetCharacteristicNotification(BluetoothGattCharacteristic characteristic) {
        // The characteristic must be non-null, because its UUID is read here.
        super("Cannot set notification on characteristic " + characteristic.getUuid());
    }
}
