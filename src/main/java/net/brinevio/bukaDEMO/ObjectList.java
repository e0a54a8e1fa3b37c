/*
 * Growable array of object references that only appends, with indexed reads and a clear that drops
 * references.
 */
package net.brinevio.bukaDEMO;

public final class ObjectList
{
    private Object[] items;
    private int count;

    public ObjectList()
    {
        this(16);
    }

    public ObjectList(int initialSize)
    {
        items = new Object[initialSize];
    }

    public final int size()
    {
        return count;
    }

    public final Object get(int index)
    {
        return items[index];
    }

    public final void add(Object object)
    {
        int minimumCapacity = count + 1;
        // Grows while one slot is still free: at count 15 of 16 it becomes 34 slots, and an
        // initial size of 0 grows to 4.
        if (minimumCapacity >= items.length) {
            Object[] newItems = new Object[Math.max(minimumCapacity, count * 2 + 4)];
            mojo.Platform.copyObjects(items, 0, newItems, 0, count);
            items = newItems;
        }
        items[count++] = object;
    }

    public final void clear()
    {
        // Nulls out the used slots so the array no longer references cleared objects.
        for (int i = 0; i < count; i++) {
            items[i] = null;
        }
        count = 0;
    }

    public final boolean isEmpty()
    {
        return count == 0;
    }
}
