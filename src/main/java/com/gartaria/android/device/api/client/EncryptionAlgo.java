package com.gartaria.android.device.api.client;

/**
 * Symmetric cipher of the encrypted channel: the client encodes each frame before sending it and
 * decodes each reply with the key set here.
 */
public interface EncryptionAlgo {
    /**
     * One key serves both encode and decode.
     */
    void setKey(byte[] key);

    byte[] encode(byte[] data) throws Exception;

    byte[] decode(byte[] data) throws Exception;
}
