package com.gartaria.android.core.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of one kind, notified in the order they were added. A listener added twice is
 * notified twice. Safe to change while notifying.
 */
public class ListenerList<T> {

    /** What to do with each listener. */
    public interface Call<T> {
        void call(T listener);
    }

    /** A {@link Call} written as an object whose {@link #adapt} receives each listener. */
    public abstract static class CallAdapter<T> implements Call<T> {
        public abstract void adapt(T listener);

        @Override
        public void call(T listener) {
            adapt(listener);
        }
    }

    /**
     * Iteration works on a snapshot, so an add or remove during notifyListeners takes effect at
     * the next notify.
     */
    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

    public void add(T listener) {
        listeners.add(listener);
    }

    /** Removes one registration of the listener; true if it was registered. */
    public boolean remove(T listener) {
        // Removes only the first occurrence of a listener added twice.
        return listeners.remove(listener);
    }

    public boolean contains(T listener) {
        return listeners.contains(listener);
    }

    /** Runs call on every listener. */
    public void notifyListeners(Call<T> call) {
        for (T listener : listeners) {
            // A listener that throws ends the loop, and the listeners after it are not called.
            call.call(listener);
        }
    }
}
