package com.gartaria.android.device.api.device;

import androidx.annotation.Nullable;

import com.gartaria.android.device.api.protocol.ComProtocol;

/**
 * Holder of a current protocol. Declared in Java so that Kotlin implementers, which override
 * {@link #getCurrentProtocol()}, can still read it as the {@code currentProtocol} property.
 */
public interface IComProtocolHolder {
  /** The protocol in use, or null. */
  @Nullable
  ComProtocol getCurrentProtocol();
}
