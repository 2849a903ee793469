package com.gartaria.android.device.api.protocol.exception;

/** An operation of the protocol did not complete in time. */
public class TimeOutException extends GartaRiaComException {
  /**
   * Not java.util.concurrent.TimeoutException; AbstractComProtocol.send turns that exception into
   * this one.
   */
  public TimeOutException() {
    super("Timeout");
  }

  public TimeOutException(String message) {
    super(message);
  }
}
