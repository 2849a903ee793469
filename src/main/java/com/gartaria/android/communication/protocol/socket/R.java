package com.gartaria.android.communication.protocol.socket;

/** Resource class */
public final class R {
  private R() {
    // do not initialize
  }

  public static final class string {
    private string() {
      // do not initialize
    }

    public static final int app_name = 2131558427;
  }
}
