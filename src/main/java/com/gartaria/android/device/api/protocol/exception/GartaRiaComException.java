package com.gartaria.android.device.api.protocol.exception;

/** Base of the errors of a communication protocol. */
public class GartaRiaComException extends Exception {
  /**
   * Not a DeviceClientException: catching client errors does not catch these protocol errors.
   */
  public GartaRiaComException(String message) {
    super(message);
  }

  public GartaRiaComException(Throwable cause) {
    super(cause);
  }
}
