package com.gartaria.android.device.api.protocol;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A communication link to a device: connects, writes frames and returns the device's answers. */
public interface ComProtocol {

  void connect() throws Exception;

  void disconnect() throws Exception;

  /** Writes the frame and returns the answer read back. */
  byte[] send(byte[] data) throws Exception;

  /** Sends the frame in the background and hands the answer to the callback. */
  void sendAsync(byte[] data, IOnEvent<byte[]> callback);

  /**
   * Writes only and reads no answer; in AbstractComProtocol, send() is this followed by read().
   */
  void write(byte[] data) throws Exception;

  HostProtocol getType();

  ConnectionState getConnectionStatus();

  ProtocolConfiguration getConfiguration();

  void addOnConnectionStatusChangeListener(OnConnectionStatusChangeListener listener);

  void removeOnConnectionStatusChangeListener(OnConnectionStatusChangeListener listener);

  void addOnErrorListener(OnErrorListener listener);

  void removeOnErrorListener(OnErrorListener listener);

  /** The listener gets the messages that the protocol hands on as they arrive. */
  void addOnMessageListener(IOnEvent<byte[]> listener);

  /** Callback with one value. */
  interface IOnEvent<T> {
    /**
     * The same type serves the message listeners and the answers of sendAsync.
     */
    void onEvent(T data);
  }

  /** Told of every change of the connection state. */
  interface OnConnectionStatusChangeListener {
    void onConnectionStatusChange(
        @NonNull ConnectionState state, @Nullable ConnectionState previousState);
  }

  /** Told of the errors of the protocol's operations. */
  interface OnErrorListener {
    /**
     * For a failed send in AbstractComProtocol this is the underlying cause, such as a
     * TimeOutException.
     */
    void onError(@NonNull Throwable err);
  }

  /** Timeouts of a protocol, in milliseconds. */
  class ProtocolConfiguration {
    /**
     * Both timeouts default to 10000 ms (10 s).
     */
    public long connectionTimeoutMillis = 10000;
    public long sendTimeoutMillis = 10000;
  }
}
