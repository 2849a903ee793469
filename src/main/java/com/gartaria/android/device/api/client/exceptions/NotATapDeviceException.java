package com.gartaria.android.device.api.client.exceptions;

/**
 * The peer answered but is not a Tap device (e.g. its BLE communication service is missing).
 */
public class NotATapDeviceException extends DeviceClientException {
    /**
     * A DeviceClientException, so catching that also covers a peer of the wrong kind.
     */
    public NotATapDeviceException(String message) {
        super(message);
    }
}
