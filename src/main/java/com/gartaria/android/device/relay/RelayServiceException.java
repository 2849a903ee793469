package com.gartaria.android.device.relay;

/**
 * Error recorded by a relay in its info model, with a numeric code telling which step failed.
 */
public class RelayServiceException extends Exception {
  private final int code;

  public RelayServiceException(int code, Throwable cause) {
    // cause must not be null here, because its message becomes this exception's message.
    this(code, cause, cause.getMessage());
  }

  public RelayServiceException(int code, Throwable cause, String message) {
    super(message, cause);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
