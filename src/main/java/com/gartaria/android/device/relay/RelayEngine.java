/*
 * Relays byte messages between a source protocol and a target protocol. Each message arriving on
 * the source is sent to the target, and the target's reply is written back to the source.
 * Connection changes on both sides are copied into the shared RelayServiceInfoModel, which also
 * holds the relay state, counters and last error. start() chooses how the source is served: a
 * socket or WebSocket source first gets a local server, and the protocols connect only when that
 * server reports it has started. Any other source connects at once.
 */
package com.gartaria.android.device.relay;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.communication.protocol.socket.SocketConnectionHandler;
import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.communication.protocol.websocket.WebSocketProtocol;
import com.gartaria.android.core.filter.Filter;
import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.protocol.ComProtocol;
import com.gartaria.android.device.api.protocol.ConnectionState;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.socket.DefaultSocketServer;
import com.gartaria.android.device.socket.IServerCallback;
import com.gartaria.android.device.socket.WebSocketServer;

import java.io.IOException;
import java.net.BindException;
import java.nio.ByteBuffer;

import org.java_websocket.WebSocket;

public class RelayEngine {
  /**
   * Send timeout in milliseconds, applied to each protocol when it is set; changing it affects
   * only protocols set afterwards.
   */
  public static int DEFAULT_SEND_TIMEOUT = 20000;

  private ComProtocol mTargetProtocol;
  private ComProtocol mSourceProtocol;
  public final RelayServiceInfoModel mRelayInfo;

  private DefaultSocketServer mSocketServer;
  private WebSocketServer mWebSocketServer;

  /**
   * Optional observer; each use checks it for null, so it may be left unset.
   */
  private IRelayCallback mCallback;

  private static final String TAG = "RelayEngine";

  public RelayEngine(RelayServiceInfoModel info) {
    mRelayInfo = info;
  }

  public RelayEngine(RelayServiceInfoModel info, ComProtocol sourceProtocol,
                     ComProtocol targetProtocol) {
    this(info);
    setSourceProtocol(sourceProtocol);
    setTargetProtocol(targetProtocol);
  }

  public RelayEngine(RelayServiceInfoModel info, ComProtocol sourceProtocol,
                     GartaRiaDevice targetDevice) {
    this(info, sourceProtocol, targetDevice.getCurrentProtocol());
  }

  /**
   * The source must be non-null. Each call adds a new message listener and a new connection
   * listener to the given protocol.
   */
  public void setSourceProtocol(ComProtocol sourceProtocol) {
    mSourceProtocol = sourceProtocol;
    mSourceProtocol.getConfiguration().sendTimeoutMillis = DEFAULT_SEND_TIMEOUT;
    mSourceProtocol.addOnMessageListener(
        new ComProtocol.IOnEvent<byte[]>() {
          @Override
          public void onEvent(byte[] data) {
            if (data == null)
              Log.e(TAG, "Received null event...");
            else try {
              mRelayInfo.incrementCommandReceivedByRelayCount();
              if (mCallback != null) {
                mCallback.onCommandReceivedFromSource(null);
              }
              Log.d(TAG, "Source received message: 0x" + Helper.ByteArrayToHexString(data));
              byte[] response = mTargetProtocol.send(data);
              if (mCallback != null) {
                mCallback.onCommandSentToTarget(null);
              }
              mRelayInfo.incrementCommandSentToTargetCount();
              Log.d(TAG, "Sending response to source: 0x" + Helper.ByteArrayToHexString(response));
              mSourceProtocol.write(response);
            } catch (Exception e) {
              Log.e(TAG, "Source cannot transfer data to target due to error: "
                  + e.getMessage(), e);
            }
          }
        }
    );

    mSourceProtocol.addOnConnectionStatusChangeListener(
        new ComProtocol.OnConnectionStatusChangeListener() {
          @Override
          public void onConnectionStatusChange(@NonNull ConnectionState state, @Nullable ConnectionState previousState) {
            // Mirrors the source state into the model and notifies observers, so they see each
            // connection change.
            mRelayInfo.sourceInfo.state = state;
            mRelayInfo.notifyObservers();
          }
        }
    );
    this.mRelayInfo.setSourceProtocol(mSourceProtocol);
  }

  public void setTargetProtocol(ComProtocol targetProtocol) {
    mTargetProtocol = targetProtocol;
    mTargetProtocol.getConfiguration().sendTimeoutMillis = DEFAULT_SEND_TIMEOUT;
    mTargetProtocol.addOnConnectionStatusChangeListener(
        new ComProtocol.OnConnectionStatusChangeListener() {
          @Override
          public void onConnectionStatusChange(@NonNull ConnectionState state, @Nullable ConnectionState previousState) {
            mRelayInfo.targetInfo.state = state;
            mRelayInfo.notifyObservers();
          }
        }
    );
    this.mRelayInfo.setTargetProtocol(targetProtocol);
  }

  public ComProtocol getTargetProtocol() {
    return mTargetProtocol;
  }

  public void start() throws Exception {
    Log.d(TAG, "Starting relay...");
    if (mSourceProtocol instanceof SocketProtocol) {
      SocketProtocol socketProtocol = (SocketProtocol) mSourceProtocol;
      // The server listens on the port taken from the source protocol's address, and the protocols
      // connect only once its onStart fires.
      startSocketServer(socketProtocol.getAddress().getPort());
    } else if (mSourceProtocol instanceof WebSocketProtocol) {
      startWebSocketServer();
    } else {
      afterStart();
    }
  }

  private void startWebSocketServer() throws Exception {
    // The WebSocket server binds to localhost port 8080 whatever the source's settings are.
    // Address reuse lets it rebind shortly after a previous server on that port has stopped.
    mWebSocketServer = WebSocketServer.createOnLocalhost(8080);
    mWebSocketServer.setReuseAddr(true);
    mWebSocketServer.setCallbacks(new IServerCallback() {
      @Override
      public void onStart() {
        afterStart();
      }

      @Override
      public void onStop() {
        Log.i(TAG, "Server stop");
        mRelayInfo.setState(RelayServiceInfoModel.State.STOPPED);
        // Clearing the field makes a later stop() skip this already stopped server.
        mWebSocketServer = null;
      }

      @Override
      public void onError(WebSocket conn, Exception ex) {
        Log.e(TAG, "Server error", ex);
      }

      @Override
      public void onMessage(final WebSocket conn, ByteBuffer message) {
        // Forwards to every other client of this WebSocket server, skipping the sender.
        mWebSocketServer.broadcast(message.array(),
            new Filter<WebSocket>() {
              @Override
              public boolean isFiltered(WebSocket item) {
                return item.equals(conn);
              }
            });
      }
    });
    mWebSocketServer.start();
  }

  private void startSocketServer(int port) throws IOException {
    Log.d(TAG, "Starting socket relay server");
    // A new server is built only when none exists or the previous one has reached FINISHED status;
    // otherwise the existing instance and its listeners are reused.
    if (this.mSocketServer == null
        || mSocketServer.getStatus() == AsyncTask.Status.FINISHED) {
      this.mSocketServer = new DefaultSocketServer();
      this.mSocketServer
          .setPort(port)
          .setEventListener(new DefaultSocketServer.OnEventListener() {
            @Override
            public void onStart() {
              afterStart();
            }

            @Override
            public void onStop() {
              Log.i(TAG, "Server is now stop");
              mRelayInfo.setState(RelayServiceInfoModel.State.STOPPED);
            }

            @Override
            public void onError(Throwable e) {
              Log.e(TAG, "Exception after server start", e);
              String exceptionMessage = "Cannot start socket server";
              // A BindException means the port is already taken, so the stored error gets a
              // message naming that port.
              if(e instanceof BindException){
                exceptionMessage = "Cannot start server on port " + mSocketServer.getPort()
                    + ". It is already used by someone else. You should configure another port.";
              }

                mRelayInfo.setLastError(new RelayServiceException(
                    9, e, exceptionMessage));
            }
          })
          .setSocketListener(new SocketConnectionHandler.Event() {
            @Override
            public void onMessage(final SocketConnectionHandler socket, final byte[] data) {
              // As with the WebSocket server, data from one connection is broadcast to every other
              // connection, excluding the sender.
              mSocketServer.broadcast(data,
                  new Filter<SocketConnectionHandler>() {
                    @Override
                    public boolean isFiltered(SocketConnectionHandler item) {
                      return item.equals(socket);
                    }
                  });
            }
          });
    }
    if (this.mSocketServer != null) {
      this.mSocketServer.runAsync();
    }
  }

  /**
   * Marks the relay RUNNING, then connects the source before the target. If either connect throws,
   * the error is recorded and the relay is stopped, so a failing source leaves the target
   * unconnected.
   */
  private void afterStart() {
    try {
      Log.d(TAG, "Connecting communication protocols..");
      this.mRelayInfo.setState(RelayServiceInfoModel.State.RUNNING);
      this.mSourceProtocol.connect();
      this.mTargetProtocol.connect();
      Log.d(TAG, "Relay is now started!");
    } catch (Exception e) {
      Log.e(TAG, "Exception after server start", e);
      this.mRelayInfo.setLastError(
          new RelayServiceException(1, e));
      stopIgnoreError();
    }
  }

  /**
   * Never throws; a failure during stop is logged and stored as the model's last error instead.
   */
  public void stopIgnoreError() {
    try {
      stop();
    } catch (Throwable throwable) {
      Log.w(TAG, "Cannot stop server properly", throwable);
      this.mRelayInfo.setLastError(
          new RelayServiceException(1, throwable));
    }
  }

  /**
   * Disconnects the source protocol and marks the model STOPPED before asking any existing server
   * to stop. Each server's onStop callback sets STOPPED again.
   */
  public void stop() throws Exception {
    this.mSourceProtocol.disconnect();
    this.mRelayInfo.setState(RelayServiceInfoModel.State.STOPPED);
    if (this.mSocketServer != null) {
      this.mSocketServer.stopAsync();
    }
    if (this.mWebSocketServer != null) {
      this.mWebSocketServer.stop();
    }
  }

  public void setCallback(IRelayCallback callback) {
    this.mCallback = callback;
  }

  public RelayServiceInfoModel getInfo() {
    return this.mRelayInfo;
  }

  /**
   * Calls start() directly on the caller's thread; only the servers it may create run
   * asynchronously.
   */
  public void runAsync() throws Exception {
    this.start();
  }

}
