/*
 * Reports a descriptor write that could not be queued, naming both the descriptor and its
 * characteristic by UUID.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import android.bluetooth.BluetoothGattDescriptor;

import com.gartaria.android.device.api.protocol.exception.GartaRiaComException;

/**
 * Thrown when a descriptor write cannot be queued.
 */
public class CannotWriteDescriptorException extends GartaRiaComException {
    public CannotWriteDescriptorException(BluetoothGattDescriptor descriptor) {
        // The descriptor must have a parent characteristic, because getCharacteristic() is
        // dereferenced here.
        super("Cannot write descriptor " + descriptor.getUuid() + " of characteristic " + descriptor.getCharacteristic().getUuid());
    }
}
