package com.gartaria.android.device.api.protocol.exception;

/** The phone's adapter for the link (Wi-Fi, Bluetooth...) is missing. */
public class AdapterNotAvailableException extends GartaRiaComException {
  /**
   * Checked, and a GartaRiaComException, so handlers of protocol errors receive it too.
   */
  public AdapterNotAvailableException(String message) {
    super(message);
  }
}
