package com.gartaria.android.device.api.rx;

import io.reactivex.Observable;

/** Source of a stream of events with payload T and type E. */
public interface GetEventStream<T, E> {
  /**
   * An RxJava Observable; each Event holds its type and an optional payload.
   */
  Observable<Event<T, E>> getEventStreams();
}
