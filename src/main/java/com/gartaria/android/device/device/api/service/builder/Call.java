package com.gartaria.android.device.device.api.service.builder;

import com.gartaria.android.communication.client.impl.GartaRiaClient;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;
import com.gartaria.android.device.api.client.exceptions.DeviceClientException;
import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.response.Response;

/**
 * One call of a service method, built by ServiceFactory: the command to send, the decoder of the
 * answer's body (null for raw bytes) and the name the device caches the value under. Nothing is
 * sent until execute() or get(); each of them sends the command again.
 */
public class Call<T> {
    private final GartaRiaClient client;
    private final Command command;
    private final BodyConverter<T> decoder;
    private final String methodName;

    /**
     * A null decoder means the body is returned as raw bytes.
     */
    public Call(GartaRiaClient client, Command command, BodyConverter<T> decoder, String methodName) {
        this.client = client;
        this.command = command;
        this.decoder = decoder;
        this.methodName = methodName;
    }

    /** Sends the command and returns the device's answer, error codes included. */
    public Response<T> execute() throws DeviceClientException {
        // Sends on every call with no caching. An error code comes back as a Response, not as an
        // exception.
        return client.send(command, decoder);
    }

    /** Sends the command and returns the decoded body; throws when the device answers an error. */
    public T get() throws DeviceClientException {
        // successful() throws DeviceResponseError on an error code. The body may still be null, as
        // when there is no raw body.
        return execute().successful().body();
    }

    public Command request() {
        return command;
    }

    public BodyConverter<T> decoder() {
        return decoder;
    }

    /** "Service.method", such as "DeviceService.getSerialNumber". */
    public String getMethodName() {
        return methodName;
    }
}
