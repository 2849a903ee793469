package com.gartaria.android.device.api.protocol;

/** Connection state of a {@link ComProtocol}. */
public enum ConnectionState {
  /**
   * Initial state of an AbstractComProtocol, and its state after any disconnect() call.
   */
  DISCONNECTED,
  CONNECTING,
  CONNECTED,
  DISCONNECTING
}
