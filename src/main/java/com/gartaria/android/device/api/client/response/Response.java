package com.gartaria.android.device.api.client.response;

import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;

/**
 * Answer of the device: a one-byte result code (CoAP-like: 0x45 is 2.05, 0x84 is 4.04) and a
 * body. The body is either given decoded, or kept raw and decoded on first read with the decoder
 * (the raw bytes themselves when there is no decoder).
 */
public class Response<T> {
    /** Code of a success made on this side (no error). */
    private static final byte NO_ERROR = 0x00;

    private final byte code;
    private final byte[] rawBody;
    private BodyConverter<T> decoder;
    private T body;
    private boolean hasBody;

    public Response(byte code, byte[] rawBody) {
        this.code = code;
        this.rawBody = rawBody;
    }

    public static <T> Response<T> create(byte code, byte[] rawBody, BodyConverter<T> decoder) {
        Response<T> response = new Response<>(code, rawBody);
        response.decoder = decoder;
        return response;
    }

    /** A response whose body is already decoded. */
    public static <T> Response<T> create(byte code, T body) {
        Response<T> response = new Response<>(code, null);
        response.body = body;
        response.hasBody = true;
        return response;
    }

    public static <T> Response<T> SUCCESS(T body) {
        return create(NO_ERROR, body);
    }

    public static <T> Response<T> ERROR(byte code) {
        // The cast picks the (code, T body) overload, so the body is set to null and counts as
        // decoded.
        return create(code, (T) null);
    }

    /** The result code. */
    public byte codeRet() {
        return code;
    }

    /** True for 0x00 (no error) and class 2 (0x40 to 0x5F); pending (0x01) is not a success. */
    public boolean isSuccessful() {
        // The mask keeps the top three bits, the class: 0x45 & 0xE0 = 0x40 passes, while 0x84
        // gives 0x80 and fails.
        return code == NO_ERROR || (code & 0xE0) == 0x40;
    }

    /** This response when it is successful; otherwise throws DeviceResponseError. */
    public Response<T> successful() throws DeviceResponseError {
        if (!isSuccessful()) {
            throw new DeviceResponseError(this);
        }
        return this;
    }

    public byte[] rawBody() {
        return rawBody;
    }

    /** Sets the decoder of the raw body. */
    public void setDecoder(BodyConverter<T> decoder) {
        // Has effect only before the first successful body() call; after that the cached body is
        // kept.
        this.decoder = decoder;
    }

    /** The decoded body; null for an answer that is not successful. */
    @SuppressWarnings("unchecked")
    public T body() {
        if (!isSuccessful()) {
            return null;
        }
        // Decodes at most once: hasBody stops a second decode, even when the decoder returned
        // null. With no raw body and no decoded body the result is null.
        if (!hasBody && rawBody != null) {
            // Without a decoder the raw byte[] is returned unchecked as T; a T other than byte[]
            // fails with ClassCastException where the caller uses it.
            body = decoder == null ? (T) rawBody : decoder.decode(rawBody);
            hasBody = true;
        }
        return body;
    }

    /** Same as body(), for property access. */
    public T getBody() {
        return body();
    }

    @Override
    public String toString() {
        // The mask turns the byte into an int from 0 to 255, so 0x84 prints as 84.
        return "Response[code: 0x" + String.format("%02X", code & 0xFF)
                + (rawBody != null ? " rawBody: 0x" + Helper.ByteArrayToHexString(rawBody) : " body: " + body) + "]";
    }
}
