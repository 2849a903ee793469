package com.gartaria.android.device.api.device.auth;

import androidx.annotation.Nullable;

import java.util.Objects;

/** Authentication on a device: the session's state and the listener of its changes. */
public final class DeviceAuth {
  /**
   * Holds the nested types only and is not meant to be instantiated.
   */
  private DeviceAuth() {}

  /** The user a session belongs to and whether it is logged in; equal when both match. */
  public static class AuthState {
    /** Whether the session is logged in. */
    public enum State {
      LOGGED_IN,
      LOGGED_OUT
    }

    private final String username;
    private State state;

    public AuthState(String username, State state) {
      this.username = username;
      this.state = state;
    }

    public boolean isLoggedIn() {
      return state == State.LOGGED_IN;
    }

    /** Marks this session logged out. */
    public void logout() {
      state = State.LOGGED_OUT;
    }

    @Override
    public boolean equals(Object o) {
      // State is mutable, so logout() changes equality and the hash code. Do not keep an AuthState
      // as a key in a hash set or map while it can still change.
      return o instanceof AuthState
          && state == ((AuthState) o).state
          && Objects.equals(username, ((AuthState) o).username);
    }

    @Override
    public int hashCode() {
      return Objects.hash(username, state);
    }
  }

  /** Told when a device's auth state changes. */
  public interface AuthStateListener {
    void onAuthStateChanged(@Nullable AuthState authState);
  }
}
