/*
 * Maps keys to values by open addressing in two parallel arrays, stepping by midpoint from the
 * key's hash slot until it meets the key or an empty slot. put grows the table through
 * ensureCapacity before probing, and the base class then calls rehash to reinsert every pair into
 * fresh arrays. There is no removal.
 */
package net.brinevio.bukaDEMO;

public final class ObjectHashMap extends HashCapacityBase
{
    private Object[] keys;
    private Object[] values;

    public ObjectHashMap()
    {
        this(16);
    }

    public ObjectHashMap(int initialCapacity)
    {
        super(initialCapacity);
        keys = new Object[capacity];
        values = new Object[capacity];
    }

    /**
     * Capacity is odd, 2m+1, and the step is m, which shares no factor with it, so the probe
     * visits every slot: with 31 slots, 0 goes to 15, then 30, then 14, and so on.
     */
    private int probeNext(int index)
    {
        return (midpoint + index) % capacity;
    }

    private int hashIndex(Object key)
    {
        // A null key throws from hashCode.
        return (key.hashCode() & 0x7fffffff) % keys.length;
    }

    private int findSlot(Object key)
    {
        for (int i = hashIndex(key); ; i = probeNext(i)) {
            // A miss returns -(empty slot)-1, so a result of 0 or more means found; the 30% load
            // limit keeps an empty slot available, which ends the loop.
            if (keys[i] == null) return -i - 1;
            if (keys[i].equals(key)) return i;
        }
    }

    public final Object get(Object key)
    {
        int index = findSlot(key);
        // A null result means either that the key is absent or that a null value is stored.
        return index >= 0 ? values[index] : null;
    }

    public final Object put(Object key, Object value)
    {
        // Growth happens before the lookup, even when the key already exists.
        ensureCapacity(size + 1);
        int index = findSlot(key);
        if (index >= 0) {
            Object previous = values[index];
            values[index] = value;
            return previous;
        } else {
            size++;
            index = -index - 1;
            keys[index] = key;
            values[index] = value;
            return null;
        }
    }

    @Override
    protected final void rehash(int oldCapacity, int newCapacity)
    {
        Object[] oldKeys = keys;
        Object[] oldValues = values;

        // keys is replaced before any hashIndex call, so indices are taken modulo the new length,
        // matching the capacity the base class has already set.
        keys = new Object[newCapacity];
        values = new Object[newCapacity];

        for (int i = 0; i < oldCapacity; i++) {
            if (oldKeys[i] == null) continue;
            Object key = oldKeys[i];
            Object value = oldValues[i];

            int index = -1;
            for (int p = hashIndex(key); ; p = probeNext(p)) {
                if (keys[p] == null) {
                    index = p;
                    break;
                }
            }

            keys[index] = key;
            values[index] = value;
        }
    }
}
