package com.gartaria.android.device.api.client.exceptions;

/**
 * Failure of the device client: a command that could not be encoded, sent or answered.
 */
public class DeviceClientException extends Exception {
    public DeviceClientException(String message) {
        super(message);
    }

    /**
     * Wraps a lower-level failure; the message is then the cause's toString(), or null without a
     * cause.
     */
    public DeviceClientException(Throwable cause) {
        super(cause);
    }

    public DeviceClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
