package com.gartaria.android.core.filter;

/**
 * Tells which items to leave out.
 */
public interface Filter<T> {
    /** True when the item is left out. */
    boolean isFiltered(T item);
}
