/*
 * Signals that the stream has no more data to read, using a fixed message.
 */
package com.gartaria.android.communication.protocol.socket.WIFI.exceptions;

public class EndOfStreamException extends WIFIProtocolException  {
    public EndOfStreamException() {
        super("End of stream. Cannot read more data. Need to reconnect ? ");
    }
}
