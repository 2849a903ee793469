/*
 * A DeviceNotFoundException for WiFi, built only by wrapping the throwable that caused it.
 */
package com.gartaria.android.communication.protocol.socket.WIFI.exceptions;

import com.gartaria.android.device.api.protocol.exception.DeviceNotFoundException;

public class WifiDeviceNotFound extends DeviceNotFoundException {
    public WifiDeviceNotFound(Throwable e) {
        super(e);
    }
}
