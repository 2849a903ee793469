package com.gartaria.android.device.relay;

/**
 * Told by a relay engine of each command it takes from the source and hands to the target.
 */
public interface IRelayCallback {
  void onCommandReceivedFromSource(byte[] command);

  /**
   * Called for a command after onCommandReceivedFromSource, once it is handed on.
   */
  void onCommandSentToTarget(byte[] command);
}
