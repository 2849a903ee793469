package com.gartaria.android.device.device.impl.config;

/**
 * Configuration of one device variable of a {@link Bundle}, identified by its variable id; T is
 * the type of the variable's value.
 */
public class VariableConfig<T> {
  /**
   * Only the id is kept; T is not stored and serves only to type the value.
   */
  private final int id;

  public VariableConfig(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }
}
