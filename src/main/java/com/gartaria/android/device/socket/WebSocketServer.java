package com.gartaria.android.device.socket;

import android.util.Log;

import com.gartaria.android.core.filter.Filter;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * WebSocket server whose events go to one {@link IServerCallback}; text messages are handed on
 * as their UTF-8 bytes.
 */
public class WebSocketServer extends org.java_websocket.server.WebSocketServer {
  private static final String TAG = "WebSocketServer";
  /**
   * Has to be set before start: every event is forwarded to it with no null check.
   */
  private IServerCallback callbacks;

  private WebSocketServer(InetSocketAddress address) {
    super(address);
  }

  /** A server listening on the loopback address at the given port. */
  public static WebSocketServer createOnLocalhost(int port) {
    // Bound to loopback, so only clients on the same device can connect.
    return new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
  }

  public void setCallbacks(IServerCallback callbacks) {
    this.callbacks = callbacks;
  }

  /** Sends the data to every connected client the filter does not exclude. */
  public void broadcast(byte[] data, Filter<WebSocket> filter) {
    List<WebSocket> receivers = new ArrayList<>();
    for (WebSocket conn : getConnections()) {
      // isFiltered true leaves the connection out; if every client is left out, nothing is sent.
      if (!filter.isFiltered(conn)) {
        receivers.add(conn);
      }
    }
    broadcast(data, receivers);
  }

  @Override
  public void stop(int timeout, String closeMessage) throws InterruptedException {
    super.stop(timeout, closeMessage);
    // Runs after the library's stop returns; if that stop throws, onStop is not called.
    callbacks.onStop();
  }

  @Override
  public void onOpen(WebSocket conn, ClientHandshake handshake) {
    Log.d(TAG, "New client: " + conn.getRemoteSocketAddress());
  }

  @Override
  public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    Log.d(TAG, "Client closed: " + conn.getRemoteSocketAddress() + " (" + code + ")");
  }

  @Override
  public void onMessage(WebSocket conn, String message) {
    // Text frames take the binary path, so the callback handles a single message type; "hi"
    // arrives as bytes 0x68 0x69.
    onMessage(conn, ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8)));
  }

  @Override
  public void onMessage(WebSocket conn, ByteBuffer message) {
    callbacks.onMessage(conn, message);
  }

  @Override
  public void onError(WebSocket conn, Exception ex) {
    callbacks.onError(conn, ex);
  }

  /**
   * The library calls this on the server thread before it serves any client, so the callback runs
   * on a thread of its own: it may then open a client of this very server.
   */
  @Override
  public void onStart() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        callbacks.onStart();
      }
    }, TAG).start();
  }
}
