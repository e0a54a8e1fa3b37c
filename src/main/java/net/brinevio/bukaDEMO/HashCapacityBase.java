/*
 * Keeps the capacity, load threshold and probe step (midpoint) for open-addressed tables.
 * ensureCapacity grows the capacity to 2c+1 until 30% of it covers the required size, then passes
 * the old and new capacity to the subclass's rehash.
 */
package net.brinevio.bukaDEMO;

public abstract class HashCapacityBase{
    protected int size;
    protected int capacity;
    private int threshold;
    protected int midpoint;

    public HashCapacityBase(int initialCapacity)
    {
        // Capacity is 30% of the request but never below 31; a request of 16 gives 31, threshold
        // 9, midpoint 15.
        capacity = Math.max(initialCapacity * 30 / 100, 31);
        // Adds 1 only when capacity is even; growth by 2c+1 keeps it odd afterwards.
        capacity += (capacity + 1) % 2;
        threshold = capacity * 30 / 100;
        midpoint = capacity / 2;
    }

    protected final void ensureCapacity(int requiredSize)
    {
        if (requiredSize > threshold) {
            int newCapacity = capacity;
            int newThreshold = threshold;
            while (newThreshold < requiredSize) {
                newCapacity = newCapacity * 2 + 1;
                newThreshold = newCapacity * 30 / 100;
            }

            // The fields are updated before rehash runs, so the subclass already sees the new
            // capacity and midpoint.
            int oldCapacity = capacity;
            capacity = newCapacity;
            threshold = newThreshold;
            midpoint = newCapacity / 2;

            rehash(oldCapacity, newCapacity);
        }
    }

    protected abstract void rehash(int oldCapacity, int newCapacity);
}
