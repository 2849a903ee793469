/*
 * Reports that the given WifiConfiguration could not be added, naming its SSID and suggesting a
 * manual first connection; the configuration stays public for handlers.
 */
package com.gartaria.android.communication.protocol.socket.WIFI.exceptions;

import android.net.wifi.WifiConfiguration;

public class CannotConfigureAccessPointException extends WIFIProtocolException {
    public final WifiConfiguration wifiConfiguration;

    public CannotConfigureAccessPointException(WifiConfiguration wifiConfiguration) {
    super("Cannot add network "+ wifiConfiguration.SSID+". You may have to connect to it manually first");
    this.wifiConfiguration = wifiConfiguration;
}
}
