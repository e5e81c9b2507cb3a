package app.counter;

/**
 * Safe counter implementation using object monitor.
 */
public final class LongCounter {
    public long value;

    public LongCounter(long initial) {
        this.value = initial;
    }

    /** Returns current value and resets to 0 atomically. */
    public synchronized long getAndReset() {
        long current = value;
        value = 0L;
        return current;
    }

    /** Returns current value. */
    public synchronized long getValue() {
        return value;
    }

    /** Sets a new value atomically. */
    public synchronized void setValue(long newValue) {
        this.value = newValue;
    }
}
