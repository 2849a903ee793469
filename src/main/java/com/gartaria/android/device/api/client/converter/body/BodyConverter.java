package com.gartaria.android.device.api.client.converter.body;

/**
 * Encodes a value of type T into the body bytes of a request, and decodes a response body into it.
 */
public interface BodyConverter<T> {
    byte[] encode(T model);

    T decode(byte[] rawBodyData);
}
