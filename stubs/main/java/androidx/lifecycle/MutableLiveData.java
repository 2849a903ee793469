package androidx.lifecycle;

/**
 * Stand-in for AndroidX's MutableLiveData, which is not served as a JVM jar. It only holds a
 * value: getValue/setValue, no observers.
 */
public class MutableLiveData<T> {

    private T mValue;

    public T getValue() {
        return mValue;
    }

    /**
     * Unlike AndroidX, this setValue works on any thread and notifies no one.
     */
    public void setValue(T value) {
        mValue = value;
    }
}
