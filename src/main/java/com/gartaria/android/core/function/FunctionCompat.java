package com.gartaria.android.core.function;

/**
 * A function from T to R, usable on Android versions without java.util.function.
 */
public interface FunctionCompat<T, R> {
    /**
     * The only abstract method, so a lambda can stand for the interface.
     */
    R apply(T t);
}
