package com.gartaria.android.device.api.device.scanner;

/** Scans for devices, reporting each one found (a T such as a scan result) to its callback. */
public interface IDeviceScanner<T> {
  void setOnDeviceDiscoveredCallback(IOnDeviceDiscovered<T> onDeviceDiscovered);

  /**
   * Found devices go only to the callback that was set through setOnDeviceDiscoveredCallback.
   */
  void start();

  void stop();
}
