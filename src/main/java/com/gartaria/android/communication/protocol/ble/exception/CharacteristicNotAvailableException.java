package com.gartaria.android.communication.protocol.ble.exception;

import java.util.UUID;

import com.gartaria.android.device.api.protocol.exception.GartaRiaComException;

/**
 * Thrown when a service has no characteristic with the UUID asked for.
 */
public class CharacteristicNotAvailableException extends GartaRiaComException {
    public CharacteristicNotAvailableException(UUID serviceUuid, UUID characteristicUuid) {
        // Both UUIDs are named so the message tells which lookup failed.
        super("Characteristic " + characteristicUuid + " is not available in service " + serviceUuid);
    }
}
