package com.gartaria.android.device.api.rx;

import androidx.annotation.Nullable;

/** One event of a stream: its type E and an optional payload T. */
public class Event<T, E> {
  private final E type;
  @Nullable private final T data;

  public Event(E type) {
    // An event with no payload; getData() then returns null.
    this(type, null);
  }

  public Event(E type, @Nullable T data) {
    this.type = type;
    this.data = data;
  }

  public E getType() {
    return type;
  }

  @Nullable
  public T getData() {
    return data;
  }
}
