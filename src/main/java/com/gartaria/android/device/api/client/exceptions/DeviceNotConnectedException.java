package com.gartaria.android.device.api.client.exceptions;

/**
 * A command or frame was to be sent while the device is not connected.
 */
public class DeviceNotConnectedException extends DeviceClientException {
    /**
     * A DeviceClientException, so the throws clauses of client calls already cover it.
     */
    public DeviceNotConnectedException(String message) {
        super(message);
    }
}
