package com.gartaria.android.device.api.client.request;

import com.gartaria.android.core.util.Helper;

/**
 * A request to the device: a method, the LwM2M path of a resource ("/object/instance/resource",
 * an empty segment as in "/3//0" meaning none) and an optional payload.
 */
public class Command {
    private final MethodType method;
    private final String command;
    private final byte[] data;

    /**
     * No copy is made: the same data array is stored and later returned by getData().
     */
    public Command(MethodType method, String command, byte[] data) {
        this.method = method;
        this.command = command;
        this.data = data;
    }

    public static Command GET(String path, byte[] data) {
        return new Command(MethodType.GET, path, data);
    }

    public MethodType getMethod() {
        return method;
    }

    /** The LwM2M path. */
    public String getCommand() {
        return command;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        // Null data is left out; otherwise the payload is shown as hex, e.g. "GET /3/0/2 0x0A1B".
        return method + " " + command + (data == null ? "" : " 0x" + Helper.ByteArrayToHexString(data));
    }
}
