package com.gartaria.android.communication.protocol.ble.exception;

import android.bluetooth.BluetoothGatt;

import com.gartaria.android.device.api.protocol.exception.GartaRiaComException;

/**
 * Thrown when a GATT callback reports a status other than GATT_SUCCESS.
 */
public class InvalidGattStatusException extends GartaRiaComException {
    public InvalidGattStatusException(BluetoothGatt gatt, int status) {
        // status is the raw value from the GATT callback; GATT_SUCCESS is 0.
        super("Invalid GATT status " + status + " from " + gatt.getDevice());
    }
}
