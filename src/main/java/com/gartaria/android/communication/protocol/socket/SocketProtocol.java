package com.gartaria.android.communication.protocol.socket;

import android.util.Log;

import androidx.annotation.Nullable;

import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.protocol.AbstractComProtocol;
import com.gartaria.android.device.api.protocol.ComProtocol;
import com.gartaria.android.device.api.protocol.HostProtocol;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * TCP communication protocol.
 *
 * <p>The default port is {@link #DEFAULT_PORT}, e.g. <code>tcp://[ipaddress]:2000</code>.
 */
public class SocketProtocol extends AbstractComProtocol implements ComProtocol {
  public static final int DEFAULT_PORT = 2000;
  private static final String TAG = "SocketProtocol";
  private final InetSocketAddress address;
  @Nullable private ListenThread mListenThread;
  @Nullable private Socket socket = null;
  private final BlockingQueue<byte[]> messages = new LinkedBlockingQueue<>();

  public SocketProtocol(InetSocketAddress address) {
    this.address = address;
  }

  public InetSocketAddress getAddress() {
    return address;
  }

  @Override
  public void _connect() throws Exception {
    // A socket set to null by _disconnect or a failed connect, or closed by the device, is
    // replaced, so a reconnect always gets a fresh Socket instead of reusing a closed one.
    if (socket == null || socket.isClosed()) {
      socket = new Socket();
    }
    // Before connect() the socket has no remote address, so this logs null for it.
    Log.d(TAG, "connect " + socket + " with address " + socket.getInetAddress());
    try {
      socket.connect(address);
    } catch (IOException e) {
      // A failed connect leaves the socket unusable: it is dropped, so a retry gets a fresh one.
      socket.close();
      socket = null;
      throw e;
    }
    // Listening starts only after connect() succeeds; if connect throws, no thread is started.
    startListening();
    Log.d(TAG, "connect success" + socket);
  }

  private void startListening() throws IOException {
    final SocketConnectionHandler handler =
        new SocketConnectionHandler(
            socket,
            new SocketConnectionHandler.Event() {
              @Override
              public void onMessage(SocketConnectionHandler handler, byte[] msg) {
                // Incoming data is queued for read() and forwarded to the AbstractComProtocol
                // message listeners on the listen thread, not the caller's thread.
                messages.add(msg);
                notifyNewMessage(msg);
              }
            });
    mListenThread =
        new ListenThread(
            new Runnable() {
              @Override
              public void run() {
                handler.run();
              }
            });
    mListenThread.start();
  }

  @Override
  public void _disconnect() throws Exception {
    // Closing the socket makes the listen thread's blocking read fail, which ends its loop; the
    // thread is then dropped rather than joined.
    if (socket != null) {
      socket.close();
      socket = null;
      mListenThread = null;
    }
    Log.d(TAG, "disconnect success");
  }

  @Override
  public void write(byte[] data) throws Exception {
    Log.d(TAG, "Writing data: 0x" + Helper.ByteArrayToHexString(data) + " on socket " + socket);
    // Throws NullPointerException if called before _connect or after _disconnect, since socket is
    // null then. Messages left unread are dropped, so the next read() gets the answer to this.
    messages.clear();
    socket.getOutputStream().write(data);
    socket.getOutputStream().flush();
  }

  @Override
  public byte[] read() throws Exception {
    // Takes the next message the listen thread hands on, waiting until one arrives; send() bounds
    // the wait with its timeout.
    byte[] payload = messages.take();
    Log.d(TAG, "Read data: 0x" + Helper.ByteArrayToHexString(payload) + " on socket " + socket);
    return payload;
  }

  @Override
  public HostProtocol getType() {
    return HostProtocol.SOCKET;
  }

  @Override
  public void sendAsync(final byte[] data, IOnEvent<byte[]> callback) {}

  @Override
  public String toString() {
    return "SocketProtocol{"
        + super.getConnectionStatus()
        + ", socket="
        + socket
        + ", address="
        + address
        + '}';
  }

  /**
   * Instances a SocketProtocol from an URI that contains the host and port.
   *
   * @param uri the uri to use
   * @return the protocol reference
   */
  public static ComProtocol create(URI uri) {
    // A URI without a port gives -1 here, which InetSocketAddress rejects; createFromIp always
    // supplies DEFAULT_PORT.
    InetSocketAddress address = new InetSocketAddress(uri.getHost(), uri.getPort());
    return new SocketProtocol(address);
  }

  public Socket getSocket() {
    return socket;
  }

  /**
   * Instances a SocketProtocol from ip address and uses the default port {@link #DEFAULT_PORT}.
   *
   * @param ip the ip address to use
   * @return the protocol reference
   */
  public static ComProtocol createFromIp(String ip) {
    return create(URI.create("tcp://" + ip + ":" + DEFAULT_PORT));
  }

  private class ListenThread extends Thread {
    public ListenThread(Runnable runnable) {
      super(runnable);
    }
  }
}
