package com.gartaria.android.device.api.protocol;

/**
 * Type of a {@link ComProtocol}, the link used to reach a device (a client keeps one protocol per
 * type). The wire enum of the interface service is device.device.impl.model.HostProtocol.
 */
public enum HostProtocol {
  /**
   * The key passed to useComProtocol to choose the current protocol.
   */
  NFC,
  BLE,
  BLUETOOTH,
  WIFI,
  SOCKET,
  MQTT,
  WEBSOCKET
}
