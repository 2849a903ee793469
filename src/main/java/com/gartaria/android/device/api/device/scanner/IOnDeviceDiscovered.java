package com.gartaria.android.device.api.device.scanner;

/** Told of each device a scanner finds. */
public interface IOnDeviceDiscovered<T> {
  /**
   * Called once for each device found, with the scanner's own type T.
   */
  void onDeviceDiscovered(T device);
}
