package com.gartaria.android.device.api.protocol.exception;

/** The link to the device could not be opened; wraps the cause. */
public class ConnectionException extends GartaRiaComException {
  /**
   * Holds only a cause; getMessage() is the cause's toString().
   */
  public ConnectionException(Throwable cause) {
    super(cause);
  }
}
