package com.gartaria.android.communication.protocol.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.device.api.protocol.BluetoothProtocol;
import com.gartaria.android.device.api.protocol.HostProtocol;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * Classic Bluetooth link to a GartaRia device: an RFCOMM socket on the Serial Port Profile. A frame
 * is written to the socket's output stream and the answer is one read of its input stream.
 */
public class BTProtocol extends BluetoothProtocol {
    /** Serial Port Profile service UUID. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * An answer is at most this many bytes per read. Any bytes beyond them are left for the next
     * read().
     */
    private static final int BUFFER_LENGTH = 1240;

    @NonNull
    private final BluetoothDevice device;
    @Nullable
    private BluetoothSocket socket;

    public BTProtocol(@NonNull BluetoothDevice device) {
        this.device = device;
    }

    @Override
    protected void _connect() throws Exception {
        // Uses the service record of the SPP UUID, so the device must offer that profile.
        socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        // connect blocks until the link is up or throws an IOException.
        socket.connect();
    }

    @Override
    protected void _disconnect() throws Exception {
        // Disconnecting before any connect does nothing.
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public void write(byte[] data) throws Exception {
        socket.getOutputStream().write(data);
        // The flush pushes the frame out now rather than leaving it buffered.
        socket.getOutputStream().flush();
    }

    @Override
    public byte[] read() throws Exception {
        byte[] buffer = new byte[BUFFER_LENGTH];
        // One read returns what has arrived so far, which may be fewer bytes than the device sent.
        int length = socket.getInputStream().read(buffer);
        // -1 means end of stream: the remote side closed the socket.
        if (length < 0) {
            throw new IOException("Bluetooth socket closed");
        }
        return Arrays.copyOf(buffer, length);
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.BLUETOOTH;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return device;
    }
}
