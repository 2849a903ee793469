package com.gartaria.android.device.api.protocol.exception;

/** The protocol is used while its link is not connected (unchecked, like an illegal state). */
public class ProtocolNotConnectedException extends IllegalStateException {
  /**
   * Unchecked, so methods can throw it without declaring it.
   */
  public ProtocolNotConnectedException() {
    super("Protocol is not connected");
  }
}
