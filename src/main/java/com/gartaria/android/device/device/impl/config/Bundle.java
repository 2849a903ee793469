/*
 * Groups variable configurations under a numeric id, with an optional name and description and a
 * data-log period, and finds a variable by id through a linear search.
 */
package com.gartaria.android.device.device.impl.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class Bundle {
  public int id;
  public @Nullable
  String name;
  public @Nullable
  String description;
  private int datalogPeriod;

  /**
   * Starts empty. The four-argument constructor replaces it with the caller's list itself, so add
   * and clear then change that same list.
   */
  public @NonNull List<VariableConfig<?>> variables = new ArrayList<>();

  public Bundle(int id, @Nullable String name, int datalogPeriod) {
    this.id = id;
    this.name = name;
    this.datalogPeriod = datalogPeriod;
  }

  public Bundle(int id, @Nullable String name, int datalogPeriod, @NonNull List<VariableConfig<?>> variables) {
    this(id, name, datalogPeriod);
    this.variables = variables;
  }

  public Bundle add(VariableConfig<?> variable) {
    variables.add(variable);
    return this;
  }

  public Bundle clear() {
    variables.clear();
    return this;
  }

  /**
   * Scans in list order and returns the first variable whose getId equals the argument, or null
   * when none match. If two variables share an id, only the earlier one is ever returned.
   */
  public @Nullable
  VariableConfig<?> getVariableById(final int variableId) {
    return CollectionUtils.find(variables, new Predicate<VariableConfig<?>>() {
      @Override
      public boolean evaluate(VariableConfig<?> object) {
        return variableId == object.getId();
      }
    });
  }

  @Override
  public String toString() {
    return "Bundle{" +
            "id=" + id +
            ", name='" + name + '\'' +
            ", description='" + description + '\'' +
            ", datalogPeriod=" + datalogPeriod +
            ", variables=" + variables +
            '}';
  }
}
