package com.gartaria.android.device.api.client.exceptions;

/**
 * A frame that cannot be sent as it is, e.g. one longer than the maximum request size.
 */
public class InvalidGartaRiaFrame extends DeviceClientException {
    /**
     * Checked through DeviceClientException; catching that also catches a frame refused here.
     */
    public InvalidGartaRiaFrame(String message) {
        super(message);
    }
}
