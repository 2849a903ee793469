/*
 * Carries a caller-supplied message about not being connected to an access point.
 */
package com.gartaria.android.communication.protocol.socket.WIFI.exceptions;

public class NotConnectedToAccessPointException extends WIFIProtocolException {
	public NotConnectedToAccessPointException(String msg) {
		super(msg);
	}
}
