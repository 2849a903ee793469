/*
 * TCP server that accepts clients on a port (2000 unless set) and runs each one in a
 * SocketConnectionHandler on its own thread. It tracks the live handlers so it can broadcast to
 * them and close them all. runAsync runs the blocking run loop on a background thread; run binds,
 * reports onStart, accepts until the socket fails, then in finally closes everything and reports
 * onStop. stopAsync closes the listening socket, which makes accept throw and ends the loop.
 * Listeners should be set before starting, because each handler receives the listener when its
 * client is accepted.
 */
package com.gartaria.android.device.socket;

import android.os.AsyncTask;
import android.util.Log;

import com.gartaria.android.communication.protocol.socket.SocketConnectionHandler;
import com.gartaria.android.core.filter.Filter;
import com.gartaria.android.core.util.Helper;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultSocketServer {

    private static final String TAG = "SocketServer";
    // Added to by the run thread, removed from by each handler's thread.
    private Set<SocketConnectionHandler> mConnections = ConcurrentHashMap.newKeySet();
    /**
     * PENDING until onStart sets RUNNING and onStop sets FINISHED. runAsync refuses a start only
     * while RUNNING, so a finished server can be started again.
     */
    private AsyncTask.Status status = AsyncTask.Status.PENDING;

    public static final int DEFAULT_SERVER_PORT = 2000;
    private int port = DEFAULT_SERVER_PORT;
    private ServerSocket serverListener;
    private SocketConnectionHandler.Event listener;

    /**
     * Creates an unbound socket; connect does the binding.
     */
    public DefaultSocketServer() throws IOException {
        serverListener = new ServerSocket();
    }

    public DefaultSocketServer setPort(int port) {
        this.port = port;
        return this;
    }

    public void connect() throws IOException {
        if (serverListener.isClosed()) {
            // A stopped server closed its socket, which cannot be bound again.
            serverListener = new ServerSocket();
        }
        // Must come before bind. It lets a restarted server bind the port while old connections on
        // it are still closing.
        serverListener.setReuseAddress(true);
        serverListener.bind(new InetSocketAddress(port));
    }


    public DefaultSocketServer setSocketListener(SocketConnectionHandler.Event listener) {
        this.listener = listener;
        return this;
    }

    public void run() throws IOException {
        Log.d(TAG, "run()");
        try {
            connect();
            onStart();
            while (true) {
                Log.d(TAG, "Waiting for client connection...");
                // Blocks. When stopAsync closes the socket this throws, and finally runs onStop.
                Socket clientSocket = serverListener.accept();
                Log.d(TAG, "New client connection: " + clientSocket);

                final SocketConnectionHandler socketConnectionHandler = new SocketConnectionHandler(clientSocket, this.listener);
                Thread handlerThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        socketConnectionHandler.run();
                        // When the handler's run returns, the handler is closed and removed from
                        // the set.
                        terminateSocketHandler(socketConnectionHandler);
                    }
                });
                // Added before its thread starts, so a client that leaves at once is removed.
                mConnections.add(socketConnectionHandler);
                handlerThread.start();
            }

        } finally {
            onStop();
        }
    }

    private void onStart() {
        Log.i(TAG, "Server is running");
        this.status = AsyncTask.Status.RUNNING;
        if (this.eventListener != null) {
            this.eventListener.onStart();
        }
    }

    /**
     * Set only by runAsync. If run is called directly it stays null, and stopAsync then does
     * nothing.
     */
    private Thread runThread;

    public void stopAsync() {
        Log.d(TAG, "Ask for async server stop");
        if (this.runThread != null && this.runThread.isAlive()) {
            safeCloseSocket();
            // Closing the socket is what unblocks accept; interrupting a thread does not end a
            // blocked ServerSocket accept.
            this.runThread.interrupt();
        }
    }

    private void safeCloseSocket() {
        if (this.serverListener != null && !this.serverListener.isClosed()) {
            //Make sure the server socket is closed
            try {
                this.serverListener.close();
            } catch (IOException e) {
                Log.d(TAG, "Cannot close properly: " + e.getMessage(), e);
            }
        }
    }

    private void onStop() {
        Log.i(TAG, "Server is stopped");
        this.status = AsyncTask.Status.FINISHED;
        safeCloseSocket();
        // Iterates a copy, because terminateSocketHandler removes from the set.
        for (SocketConnectionHandler connection : new ArrayList<SocketConnectionHandler>(mConnections)) {
            terminateSocketHandler(connection);
        }
        if (this.eventListener != null) {
            this.eventListener.onStop();
        }
    }

    /**
     * Reached from a handler's own thread, from onStop and from broadcast. Removing a handler that
     * is already gone leaves the set unchanged.
     */
    public void terminateSocketHandler(SocketConnectionHandler handler) {
        Log.i(TAG, "Removing handler: " + handler + "...");
        handler.close();
        mConnections.remove(handler);
    }

    /**
     * A handler for which isFiltered returns true is skipped. A send failure closes and drops that
     * handler only, and the rest still receive the data.
     */
    public void broadcast(byte[] data, Filter<SocketConnectionHandler> filter) {
        Log.d(TAG, "broadcast 0x" + Helper.ByteArrayToHexString(data) + " to other connections");
        // Iterate over a copy: failing handlers are removed from the set while broadcasting
        for(SocketConnectionHandler handler : new ArrayList<SocketConnectionHandler>(mConnections)) {
            if(filter.isFiltered(handler)) {
                Log.d(TAG, "    - connection " + handler + " is filtered");
                continue;
            }
            try {
                Log.d(TAG, "    - sending to " + handler);
                handler.send(data);
            } catch (IOException e) {
                Log.e(TAG, "    - Cannot broadcast to socket: " + handler + " due to error: " + e.getMessage(), e);
                terminateSocketHandler(handler);
            }
        }
    }


    private OnEventListener eventListener;

    public DefaultSocketServer setEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    public interface OnEventListener {
        void onStart();

        void onStop();

        void onError(Throwable e);
    }


    /**
     * A start is refused only when status is RUNNING. If an earlier thread is still alive in
     * another state, this only logs and starts a second thread.
     */
    public void runAsync() {
        if (this.status == AsyncTask.Status.RUNNING) {
            Log.w(TAG, "Server is already running");
            return;
        } else if (this.runThread != null && this.runThread.isAlive()) {
            Log.wtf(TAG, "Server is already running");
        }
        Log.d(TAG, "ask for async server start");
        this.runThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DefaultSocketServer.this.run();
                } catch (BindException e) {
                    if (DefaultSocketServer.this.eventListener != null) {
                        DefaultSocketServer.this.eventListener.onError(e);
                    }
                } catch (SocketException e) {
                    Log.w(TAG, "Ignoring error: " + e.getMessage(), e);
                } catch (Exception e) {
                    Log.e(TAG, "Server crashed: " + e.getMessage(), e);
                    if (DefaultSocketServer.this.eventListener != null) {
                        DefaultSocketServer.this.eventListener.onError(e);
                    }
                }
            }
        });
        this.runThread.start();
    }

    public AsyncTask.Status getStatus() {
        return this.status;
    }

    public ServerSocket getSocketServer() {
        return this.serverListener;
    }

    public int getPort() {
        return this.port;
    }
}
