package com.gartaria.android.device.api.protocol.listener;

import androidx.annotation.Nullable;

/** Told of each step reached while a protocol connects or sends (a step code and its payload). */
public interface OnConnectionStepProgress {
  /**
   * The payload's type is not fixed, so check it before casting.
   */
  void onStepProgress(int code, @Nullable Object payload);
}
