/*
 * Turns a communication protocol or protocol factory into a short text for display. It tests the
 * object's runtime type against a fixed list of protocol classes and reads one address-like value
 * from the first match. Both methods fall back to an empty string when no listed type matches, so
 * callers can print the result without null checks.
 */
package com.gartaria.android.device.device.impl.ui;

import android.os.Build;

import androidx.annotation.NonNull;

import com.gartaria.android.communication.protocol.ble.BLEProtocol;
import com.gartaria.android.communication.protocol.ble.BLEProtocolFactory;
import com.gartaria.android.communication.protocol.mqtt.MQTTProtocol;
import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.communication.protocol.socket.SocketProtocolFactory;
import com.gartaria.android.communication.protocol.socket.WIFI.WIFIProtocol;
import com.gartaria.android.device.api.protocol.ComProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;
import com.gartaria.android.device.relay.mqtt.MQTTRelayProtocolFactory;

public class UIUtil {
  /**
   * Convert protocol to address/port that can be printed to the screen
   *
   * @param protocol communication protocol
   * @return "@MAC" for BLE, "IP:PORT" for socket, server URI for MQTT, "SSID: ..." for WIFI.
   * If the protocol is unknown, it returns empty String
   */
  public static String protocolToDescription(ComProtocol protocol) {
    if (protocol == null) {
      return "";
    } else if (protocol instanceof BLEProtocol) {
      // Mac-Address
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        return "@" + ((BLEProtocol) protocol).getBluetoothDevice().getAddress();
      } else {
        return "";
      }
    } else if (protocol instanceof SocketProtocol) {
      // IP:PORT
      return ((SocketProtocol) protocol).getAddress().getAddress().getHostAddress() + ":"
          + ((SocketProtocol) protocol).getAddress().getPort();
    } else if (protocol instanceof MQTTProtocol) {
      // Server URI
      return ((MQTTProtocol) protocol).getServerUri();
    } else if (protocol instanceof WIFIProtocol) {
      // SSID
      return "SSID: " + ((WIFIProtocol) protocol).getSSID();
    }
    return "";
  }


  /**
   * The factory must be non-null. A socket factory yields its full URI, and a BLE factory yields
   * its stored MAC field as-is, without the "@" prefix that protocolToDescription adds. An MQTT
   * relay factory yields the broker URL from its relay info.
   */
  public static String protocolFactoryToDescription(@NonNull ProtocolFactory<?> protocolFactory) {
    if (protocolFactory instanceof SocketProtocolFactory) {
      return ((SocketProtocolFactory) protocolFactory).getURI().toString();
    } else if (protocolFactory instanceof BLEProtocolFactory) {
      return ((BLEProtocolFactory) protocolFactory).addressMac;
    } else if (protocolFactory instanceof MQTTRelayProtocolFactory) {
      return ((MQTTRelayProtocolFactory) protocolFactory).getRelayInfo().brokerUrl;
    }
    return "";
  }
}
