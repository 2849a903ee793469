package com.gartaria.android.device.api.protocol;

import android.content.Context;
import android.os.Parcelable;

/** Parcelable recipe of a protocol: its type, and a new protocol built from it. */
public interface ProtocolFactory<T extends ComProtocol> extends Parcelable {

  HostProtocol getType();

  /**
   * Returns a new protocol on each call; the factory itself can be passed in a Parcel.
   */
  T create(Context context) throws Exception;
}
