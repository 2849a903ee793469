package com.gartaria.android.device.api.client.response;

import com.gartaria.android.device.api.client.exceptions.DeviceClientException;

/**
 * The device answered with an error result code.
 */
public class DeviceResponseError extends DeviceClientException {
    public DeviceResponseError(Response<?> response) {
        // The message carries the code and the hex raw body through Response.toString().
        super("Device responded with error: " + response);
    }
}
