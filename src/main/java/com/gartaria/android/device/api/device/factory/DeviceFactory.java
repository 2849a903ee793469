package com.gartaria.android.device.api.device.factory;

import android.content.Context;

import com.gartaria.android.device.api.device.IGartaRiaDevice;

/** Builds a device (e.g. from an NFC tap). */
public interface DeviceFactory {
  /**
   * Declares Exception, so callers must handle any failure in building the device.
   */
  IGartaRiaDevice create(Context context) throws Exception;
}
