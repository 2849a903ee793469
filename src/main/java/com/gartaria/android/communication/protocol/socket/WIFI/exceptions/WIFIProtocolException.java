/*
 * Parent of the WiFi protocol exceptions above; it is built from a message or by wrapping another
 * exception, and is itself a GartaRiaComException.
 */
package com.gartaria.android.communication.protocol.socket.WIFI.exceptions;

import com.gartaria.android.device.api.protocol.exception.GartaRiaComException;

public class WIFIProtocolException extends GartaRiaComException{
    public WIFIProtocolException(String message) {
        super(message);
    }

    public WIFIProtocolException(Exception e) {
        super(e);
    }
}
