/*
 * Relays raw bytes between TCP clients of the DefaultSocketServer's listening socket. The
 * AsyncTask loop accepts connections and gives each one its own reader thread; every chunk read
 * from a client is written to all other open clients. The socket list is copy-on-write, so reader
 * threads can iterate it while the accept loop adds to it. The server's socket must already be
 * bound, because accept is called on it directly.
 */
package com.gartaria.android.device.socket;

import android.os.AsyncTask;
import android.util.Log;

import com.gartaria.android.core.util.Helper;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BroadcastMessageHandler extends AsyncTask<Void, Void, Void> {


    private static final String TAG = "BroadcastMessageHandler";
    /**
     * Read timeout in milliseconds. A timeout is caught and the read is retried, so a quiet client
     * stays connected while the loop rechecks isClosed about once a second.
     */
    private static final int TIMEOUT_SOCKET = 1000;
    /**
     * At most this many bytes per read; a longer message is forwarded in several pieces.
     */
    private static final int BUFFER_LENGTH = 1240;
    private final DefaultSocketServer server;
    // Read by every client's thread while the accept loop adds to it.
    private List<Socket> mSockets;

    public BroadcastMessageHandler(DefaultSocketServer server) {
        this.server = server;
        this.mSockets = new CopyOnWriteArrayList<Socket>();
    }

    /**
     * Blocks until a client connects. The preferences rank connection time first, then latency,
     * with bandwidth least.
     */
    protected Socket getNextSocket() throws IOException {
        Socket socket = server.getSocketServer().accept();
        int connectionTime = 2;
        int latency = 1;
        int bandwidth = 0;
        socket.setPerformancePreferences(connectionTime, latency, bandwidth);
        socket.setKeepAlive(true);
        socket.setSoTimeout(TIMEOUT_SOCKET);
        // Registered before its reader thread starts, so it receives other clients' data at once.
        mSockets.add(socket);
        return socket;
    }

    protected void readSocket(Socket socket) {
        byte[] buffer = new byte[BUFFER_LENGTH];
        while (socket != null && !socket.isClosed()) {
            InputStream inputStream = null;
            try {
                inputStream = socket.getInputStream();
                // read returns -1 when the peer closes its end, which falls into the else branch
                // below.
                int nbBytes = inputStream.read(buffer);
                Log.d(TAG, "Received bytes: " + nbBytes);
                if (nbBytes > 0) {
                    Log.d(TAG, "Socket relay received: payload = " + Helper.ByteArrayToHexString(buffer, nbBytes) + ", length = " + nbBytes);
                    // Copies only the bytes read, so a 5-byte read forwards 5 bytes and not the
                    // full 1240-byte buffer.
                    byte[] data = new byte[nbBytes];
                    System.arraycopy(buffer, 0, data, 0, data.length);
                    broadcastData(socket, data);
                } else {
                    Log.d(TAG, "Client has closed the socket");
                    socket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "ReadSocket exception: " + e.getMessage(), e);
                if (!(e instanceof SocketTimeoutException)) {
                    // A broken connection is closed, which ends the loop instead of retrying on it.
                    try {
                        socket.close();
                    } catch (IOException e2) {
                        Log.w(TAG, "Exception while closing socket", e2);
                    }
                }
            } catch (Exception e) {
                // Runtime errors are only logged, and the loop keeps reading the same socket.
                Log.e(TAG, "Invalid command type: " + e.getMessage(), e);
            }
        }
        // Dropped once closed, so later broadcasts skip it.
        mSockets.remove(socket);

    }

    /**
     * Runs on the sender's reader thread. It skips the sender and closed sockets, and flushes
     * after each write.
     */
    private void broadcastData(Socket sender, byte[] data) throws IOException {
        Log.d(TAG, "Broadcasting bytes: " + data.length + " " + Helper.ByteArrayToHexString(data));

        for (Socket socket : mSockets) {
            if (sender.equals(socket)) {
                continue;
            }
            if (socket.isClosed()) {
                Log.w(TAG, "Socket is closed: " + socket);
                continue;
            }
            Log.d(TAG, "Sending data to " + socket);
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Log.d(TAG, "doInBackground start");
        // Ends only when the task is cancelled and accept has returned. Accept errors are logged
        // and the loop goes on.
        while (!isCancelled()) {
            try {
                Socket clientSocket = getNextSocket();
                // Each client is read on its own thread, so the next one can be accepted.
                new Thread(() -> readSocket(clientSocket)).start();
            } catch (IOException e) {
                Log.e(TAG, "Error socket: ", e);
            }
        }
        Log.d(TAG, "doInBackground end");
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        Log.d(TAG, "Socket finish...");
    }
}
