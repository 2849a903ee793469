package com.gartaria.android.device.device.api.exception;

/**
 * Thrown when no device is registered under the tag asked for.
 */
public class UnknownDeviceException extends Exception {

    public UnknownDeviceException(String tag) {
        // The tag goes into the message, and a null tag shows as "null".
        super("No device registered with tag: " + tag);
    }
}
