/*
 * Raised for a WifiConfiguration whose access point is out of range; the message names its SSID.
 */
package com.gartaria.android.communication.protocol.socket.WIFI.exceptions;

import android.net.wifi.WifiConfiguration;

public class APNotInRangeException extends WIFIProtocolException  {
	private final WifiConfiguration config;

	public APNotInRangeException(WifiConfiguration config){
		super("Access point "+config.SSID+" is not in range");
		this.config = config;
	}
}
