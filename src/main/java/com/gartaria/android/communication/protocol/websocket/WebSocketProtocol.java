package com.gartaria.android.communication.protocol.websocket;

import android.util.Log;

import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.protocol.AbstractComProtocol;
import com.gartaria.android.device.api.protocol.ConnectionState;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.exception.ConnectionException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Protocol over a WebSocket client (e.g. "ws://127.0.0.1:8080"): frames are written as binary
 * messages; received messages (text ones as their UTF-8 bytes) go to the message listeners and
 * to read().
 */
public class WebSocketProtocol extends AbstractComProtocol {
  private static final String TAG = "WebSocketProtocol";
  private final URI uri;
  private final BlockingQueue<byte[]> messages = new LinkedBlockingQueue<>();
  private WebSocketClient client;

  public WebSocketProtocol(URI uri) {
    this.uri = uri;
  }

  @Override
  protected void _connect() throws Exception {
    // A WebSocketClient cannot be opened twice, so every connect gets a new one.
    client = new WebSocketClient(uri) {
      @Override
      public void onOpen(ServerHandshake handshake) {
        Log.d(TAG, "Connected to " + uri);
      }

      @Override
      public void onMessage(String message) {
        // Text messages go through the binary path as UTF-8 bytes, so listeners and read() always
        // get bytes.
        onMessage(ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8)));
      }

      @Override
      public void onMessage(ByteBuffer bytes) {
        // Copies the remaining bytes, so the buffer is not kept after the call.
        byte[] message = new byte[bytes.remaining()];
        bytes.get(message);
        Log.d(TAG, "Received: 0x" + Helper.ByteArrayToHexString(message));
        // The queue is unbounded, so add never blocks the client's reading thread.
        messages.add(message);
        notifyNewMessage(message);
      }

      @Override
      public void onClose(int code, String reason, boolean remote) {
        Log.d(TAG, "Closed (" + code + " " + reason + ")");
        // Every close, local or remote, marks the protocol disconnected.
        setConnectionStatus(ConnectionState.DISCONNECTED);
      }

      @Override
      public void onError(Exception ex) {
        Log.e(TAG, "WebSocket error: " + ex.getMessage(), ex);
      }
    };
    // False when the server refuses (the cause is logged by onError) or the timeout passes.
    if (!client.connectBlocking(protocolConfiguration.connectionTimeoutMillis, TimeUnit.MILLISECONDS)) {
      throw new ConnectionException(new IOException("Cannot open WebSocket " + uri));
    }
  }

  @Override
  protected void _disconnect() throws Exception {
    if (client != null) {
      // Waits until the connection is closed before the client is dropped; the next connect builds
      // a new one.
      client.closeBlocking();
      client = null;
    }
  }

  /** Messages left unread are dropped, so the next read() gets what comes after this write. */
  @Override
  public void write(byte[] data) throws Exception {
    messages.clear();
    // Clearing before sending keeps a reply that comes back fast from being dropped. connect must
    // have run first, since client is null until then.
    client.send(data);
  }

  /** Waits for the next received message. */
  @Override
  public byte[] read() throws Exception {
    // Blocks with no timeout until a message arrives.
    return messages.take();
  }

  @Override
  public HostProtocol getType() {
    return HostProtocol.WEBSOCKET;
  }
}
