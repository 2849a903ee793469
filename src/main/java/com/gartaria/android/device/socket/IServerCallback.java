package com.gartaria.android.device.socket;

import org.java_websocket.WebSocket;

import java.nio.ByteBuffer;

/**
 * Events of a {@link WebSocketServer}: started, stopped, an error (conn is null for a server
 * error) and a message from one of its clients.
 */
public interface IServerCallback {
  /**
   * WebSocketServer calls this on a thread of its own, so it may block or connect to the server.
   */
  void onStart();

  void onStop();

  void onError(WebSocket conn, Exception ex);

  void onMessage(WebSocket conn, ByteBuffer message);
}
