/*
 * Runs the shared life cycle of a device link. connect() and disconnect() wrap the subclass hooks
 * and move the state through CONNECTING, CONNECTED, DISCONNECTING and DISCONNECTED, and status
 * listeners hear only real changes. send() runs a write and its read as one task on a shared
 * daemon pool, so the caller can stop waiting once the configured timeout passes. Failures of
 * connect, disconnect and send go to the error listeners before they are rethrown. The
 * disconnectRequested flag lets isUnwantedDisconnection tell a dropped link from one closed on
 * purpose.
 */
package com.gartaria.android.device.api.protocol;

import android.util.Log;

import androidx.annotation.NonNull;

import com.gartaria.android.device.api.protocol.exception.TimeOutException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Base of the protocols: keeps the connection state and the listeners. Subclasses open and close
 * the link in {@link #_connect()}/{@link #_disconnect()} and move frames with write/read; {@link
 * #send} waits for the answer at most {@code protocolConfiguration.sendTimeoutMillis}.
 */
public abstract class AbstractComProtocol implements ComProtocol {
  private static final String TAG = "AbstractComProtocol";
  /**
   * A cached pool reuses idle threads and creates a new one when none is free; the threads are
   * daemons, so a read that never returns does not keep the process alive.
   */
  private static final ExecutorService EXECUTOR =
      Executors.newCachedThreadPool(
          r -> {
            Thread thread = new Thread(r, "ComProtocol-send");
            thread.setDaemon(true);
            return thread;
          });

  protected final ProtocolConfiguration protocolConfiguration = new ProtocolConfiguration();
  /**
   * The state is atomic so setConnectionStatus can swap it and learn the previous state in one
   * step, even when several threads set it.
   */
  private final AtomicReference<ConnectionState> connectionStatus =
      new AtomicReference<>(ConnectionState.DISCONNECTED);
  // True until a connect succeeds and again once disconnect() is called.
  private volatile boolean disconnectRequested = true;
  /**
   * Copy-on-write lists let listeners be added or removed while a notification loop is running,
   * without a ConcurrentModificationException.
   */
  private final List<OnConnectionStatusChangeListener> statusListeners =
      new CopyOnWriteArrayList<>();
  private final List<OnErrorListener> errorListeners = new CopyOnWriteArrayList<>();
  private final List<IOnEvent<byte[]>> messageListeners = new CopyOnWriteArrayList<>();

  protected abstract void _connect() throws Exception;

  protected abstract void _disconnect() throws Exception;

  /** Returns the next frame received from the device. */
  public abstract byte[] read() throws Exception;

  @Override
  public void connect() throws Exception {
    setConnectionStatus(ConnectionState.CONNECTING);
    try {
      _connect();
    } catch (Exception e) {
      // Without this reset the state would stay CONNECTING after a failed _connect.
      setConnectionStatus(ConnectionState.DISCONNECTED);
      notifyError(e);
      throw e;
    }
    // The flag is cleared only after _connect returns, so from here on a DISCONNECTED state not
    // caused by disconnect() counts as unwanted.
    disconnectRequested = false;
    setConnectionStatus(ConnectionState.CONNECTED);
  }

  @Override
  public void disconnect() throws Exception {
    // It is set before the link closes, so the DISCONNECTED state that follows is never reported
    // as unwanted.
    disconnectRequested = true;
    // This skips DISCONNECTING when the protocol is already disconnected, so listeners get no
    // DISCONNECTING then DISCONNECTED pair for a link that was never open.
    if (getConnectionStatus() != ConnectionState.DISCONNECTED) {
      setConnectionStatus(ConnectionState.DISCONNECTING);
    }
    try {
      _disconnect();
    } catch (Exception e) {
      notifyError(e);
      throw e;
    } finally {
      // Because this runs in finally, even a failing _disconnect ends in DISCONNECTED.
      setConnectionStatus(ConnectionState.DISCONNECTED);
    }
  }

  /** Disconnects, only logging a failure. */
  public void disconnectIgnoreError() {
    try {
      disconnect();
    } catch (Exception e) {
      Log.w(TAG, "Error ignored while disconnecting " + this + ": " + e.getMessage(), e);
    }
  }

  /** Writes the frame then reads the answer, on a worker thread bounded by the send timeout. */
  @Override
  public byte[] send(final byte[] data) throws Exception {
    // Write and read run as one task, so the timeout covers both.
    Future<byte[]> answer =
        EXECUTOR.submit(
            () -> {
              write(data);
              return read();
            });
    try {
      return answer.get(protocolConfiguration.sendTimeoutMillis, TimeUnit.MILLISECONDS);
    } catch (TimeoutException e) {
      // cancel(true) interrupts the worker so that a blocked read can end.
      answer.cancel(true);
      TimeOutException timeout =
          new TimeOutException("No answer within " + protocolConfiguration.sendTimeoutMillis + " ms");
      notifyError(timeout);
      throw timeout;
    } catch (ExecutionException e) {
      // The task's own exception is unwrapped and rethrown as it is; a cause that is not an
      // Exception leaves the ExecutionException to be thrown.
      notifyError(e.getCause());
      if (e.getCause() instanceof Exception) {
        throw (Exception) e.getCause();
      }
      throw e;
    }
  }

  @Override
  public void sendAsync(final byte[] data, final IOnEvent<byte[]> callback) {
    EXECUTOR.execute(
        () -> {
          try {
            // send() takes a second pool thread here. A failure reaches only the log and the error
            // listeners, and the callback is not called.
            callback.onEvent(send(data));
          } catch (Exception e) {
            Log.w(TAG, "Asynchronous send failed: " + e.getMessage(), e);
          }
        });
  }

  @Override
  public ConnectionState getConnectionStatus() {
    return connectionStatus.get();
  }

  /** Sets the state and tells the listeners when it changes. */
  public void setConnectionStatus(@NonNull ConnectionState state) {
    ConnectionState previous = connectionStatus.getAndSet(state);
    // Setting the same state twice notifies nobody; for example, CONNECTED followed by CONNECTED
    // gives one notification.
    if (previous != state) {
      for (OnConnectionStatusChangeListener listener : statusListeners) {
        listener.onConnectionStatusChange(state, previous);
      }
    }
  }

  /** Whether the protocol is disconnected without disconnect() having been asked for. */
  public boolean isUnwantedDisconnection() {
    // This is false before any successful connect, because the flag starts true; it is true once a
    // connect has succeeded and the state later became DISCONNECTED without disconnect().
    return getConnectionStatus() == ConnectionState.DISCONNECTED && !disconnectRequested;
  }

  @Override
  public ProtocolConfiguration getConfiguration() {
    return protocolConfiguration;
  }

  /** Hands a message received from the link to the message listeners. */
  public void notifyNewMessage(byte[] message) {
    for (IOnEvent<byte[]> listener : messageListeners) {
      listener.onEvent(message);
    }
  }

  private void notifyError(Throwable error) {
    for (OnErrorListener listener : errorListeners) {
      listener.onError(error);
    }
  }

  @Override
  public void addOnConnectionStatusChangeListener(OnConnectionStatusChangeListener listener) {
    statusListeners.add(listener);
  }

  @Override
  public void removeOnConnectionStatusChangeListener(OnConnectionStatusChangeListener listener) {
    statusListeners.remove(listener);
  }

  @Override
  public void addOnErrorListener(OnErrorListener listener) {
    errorListeners.add(listener);
  }

  @Override
  public void removeOnErrorListener(OnErrorListener listener) {
    errorListeners.remove(listener);
  }

  @Override
  public void addOnMessageListener(IOnEvent<byte[]> listener) {
    messageListeners.add(listener);
  }
}
