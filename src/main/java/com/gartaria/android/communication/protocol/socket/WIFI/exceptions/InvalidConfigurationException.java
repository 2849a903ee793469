/*
 * Carries a caller-supplied message about an invalid WiFi configuration.
 */
package com.gartaria.android.communication.protocol.socket.WIFI.exceptions;

public class InvalidConfigurationException extends WIFIProtocolException  {
	public InvalidConfigurationException(String msg) {
		super(msg);
	}
}
