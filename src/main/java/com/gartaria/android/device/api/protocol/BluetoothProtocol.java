package com.gartaria.android.device.api.protocol;

import android.bluetooth.BluetoothDevice;

/** Base of the protocols that reach a device over Bluetooth (BLE or classic). */
public abstract class BluetoothProtocol extends AbstractComProtocol {

  /** The remote device this protocol talks to. */
  public abstract BluetoothDevice getBluetoothDevice();
}
