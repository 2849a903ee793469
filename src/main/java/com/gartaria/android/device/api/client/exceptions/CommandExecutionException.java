package com.gartaria.android.device.api.client.exceptions;

import com.gartaria.android.device.api.client.request.Command;

/**
 * A command that failed on its way to or from the device; the cause, when there is one, is the
 * transport's error (e.g. a time-out).
 */
public class CommandExecutionException extends DeviceClientException {
    public CommandExecutionException(Command command, String message) {
        // The command appears in the message through its toString.
        super("Command " + command + " failed: " + message);
    }

    public CommandExecutionException(Command command, Throwable cause) {
        // The cause's text goes into the message as well.
        super("Command " + command + " failed: " + cause, cause);
    }

    /** The failure of command caused by cause. */
    public static CommandExecutionException fromCause(Command command, Throwable cause) {
        // The same as the two-argument constructor, for use as a factory method.
        return new CommandExecutionException(command, cause);
    }
}
