package com.gartaria.android.device.api.protocol.exception;

/** The device to connect to cannot be found; wraps the cause. */
public class DeviceNotFoundException extends GartaRiaComException {
  /**
   * Carries only a cause; getMessage() is the cause's toString(), or null without one.
   */
  public DeviceNotFoundException(Throwable cause) {
    super(cause);
  }
}
