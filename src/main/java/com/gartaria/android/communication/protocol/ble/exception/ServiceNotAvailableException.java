package com.gartaria.android.communication.protocol.ble.exception;

import java.util.UUID;

import com.gartaria.android.device.api.protocol.exception.GartaRiaComException;

/**
 * Thrown when the device has no GATT service with the UUID asked for.
 */
public class ServiceNotAvailableException extends GartaRiaComException {
    public ServiceNotAvailableException(UUID serviceUuid) {
        // The message names only the missing service's UUID.
        super("Service " + serviceUuid + " is not available");
    }
}
