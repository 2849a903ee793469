package com.gartaria.android.communication.protocol.socket;

import android.util.Log;

import androidx.annotation.NonNull;

import com.gartaria.android.core.util.Helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Handler that handle the associated Socket object. Its {@link #run()} method receives data from
 * the remote client until the socket is closed.
 */
public class SocketConnectionHandler {

  private static final String TAG = "SocketConnection";
  private static final int BUFFER_LENGTH = 1240;
  @NonNull protected Socket socket;
  private Event listener;

  byte[] buffer = new byte[BUFFER_LENGTH];

  /**
   * Configures the socket and registers the event listener.
   *
   * @param socket the remote socket connected to the remote client, not null
   * @param listener the event listener associated
   * @throws IOException if the socket options cannot be set
   */
  public SocketConnectionHandler(Socket socket, Event listener) throws IOException {
    this.socket = socket;
    // Requests that short connection time matter most, then low latency, then bandwidth; these
    // values only rank the three against each other.
    socket.setPerformancePreferences(2, 1, 0);
    socket.setKeepAlive(true);
    // A timeout of zero means read() blocks until data arrives or the socket closes, so run()
    // waits on the remote client indefinitely.
    socket.setSoTimeout(0);
    this.listener = listener;
  }

  public SocketConnectionHandler setListener(Event listener) {
    this.listener = listener;
    return this;
  }

  /**
   * Blocks the calling thread until the socket is closed; call it from a dedicated thread. Each
   * chunk read is handed to the listener as its own message, so message boundaries follow TCP
   * reads, not the sender's writes.
   */
  public void run() {
    while (!socket.isClosed()) {
      try {
        InputStream inputStream = socket.getInputStream();
        int bytesRead = inputStream.read(buffer);
        if (bytesRead > 0) {
          // The shared buffer is reused on every read, so the listener gets a copy sized to the
          // bytes actually read, e.g. 5 bytes out of 1240.
          byte[] payload = new byte[bytesRead];
          System.arraycopy(buffer, 0, payload, 0, bytesRead);
          Log.d(
              TAG,
              "Socket received: payload = "
                  + Helper.ByteArrayToHexString(buffer, bytesRead)
                  + ", length = "
                  + bytesRead);
          onMessageReceived(payload);
        } else {
          Log.d(TAG, "Client has closed the socket");
          socket.close();
          return;
        }
      } catch (IOException e) {
        Log.w(TAG, "IOException " + e.getMessage(), e);
        // Closing after an I/O error makes the while condition false, which ends the loop instead
        // of retrying on a broken socket.
        if (!socket.isClosed()) {
          try {
            socket.close();
          } catch (IOException e2) {
            Log.w(TAG, "Exception while closing socket", e2);
          }
        }
      } catch (Exception e) {
        Log.e(TAG, "Invalid command type: " + e.getMessage(), e);
      }
    }
  }

  /**
   * Send a new reply to the remote client
   *
   * @param data the reply to send
   * @throws IOException if an I/O error occurs when creating the output stream or if the socket is
   *     not connected
   */
  public void send(byte[] data) throws IOException {
    OutputStream out = socket.getOutputStream();
    out.write(data);
    out.flush();
  }

  /**
   * Trigger the event listener when a message is received
   *
   * @param data the message received from remote client
   */
  private void onMessageReceived(byte[] data) {
    if (listener != null) {
      listener.onMessage(this, data);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SocketConnectionHandler that = (SocketConnectionHandler) o;

    // Two handlers are equal when they wrap the same socket, matching hashCode below.
    return socket != null ? socket.equals(that.socket) : that.socket == null;
  }

  @Override
  public int hashCode() {
    return socket != null ? socket.hashCode() : 0;
  }

  @Override
  public String toString() {
    return "SocketConnectionHandler{" + "socket=" + socket + '}';
  }

  /** Closes the connection by closing the sockets */
  public void close() {
    // Only a connected socket is closed; an unconnected one is left as is.
    if (socket != null && socket.isConnected()) {
      try {
        socket.close();
      } catch (IOException e) {
        Log.e(TAG, "Cannot properly close this connection " + this, e);
      }
    }
  }

  public interface Event {
    void onMessage(SocketConnectionHandler handler, byte[] msg);
  }
}
