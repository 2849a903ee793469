package com.gartaria.android.device.api.client;

import com.gartaria.android.device.api.client.exceptions.DeviceClientException;
import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.api.protocol.ComProtocol;
import com.gartaria.android.device.api.protocol.ConnectionState;

/**
 * Client of one device: sends raw frames or commands over its current protocol, and holds the
 * connection and the optional encryption.
 */
public interface GartaRiaClientInterface {
    /**
     * Sends a raw frame and returns the device's reply bytes.
     */
    byte[] send(byte[] data) throws Exception;

    <T> Response<T> send(Command command) throws DeviceClientException;

    void connect() throws Exception;

    void disconnect() throws Exception;

    /**
     * The algorithm used once enableEncryption(true) is called.
     */
    void setEncryptionAlgo(EncryptionAlgo algo);

    EncryptionAlgo getEncryptionAlgo();

    void enableEncryption(boolean enabled) throws DeviceClientException;

    ConnectionState getConnectionState();

    boolean isConnected();

    ComProtocol getComProtocol();
}
