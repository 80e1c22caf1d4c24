package com.fendario.print.connection;

import java.io.Closeable;
import java.io.IOException;

/**
 * A cached object and how many connections hold it; the object is closed when the last one lets go.
 * @param <V> type of the cached object
 */
class Counter<V extends Closeable> {
    private V object;
    private int count;

    public V getObject() {
        return object;
    }

    /**
     * Caches a newly opened object, held once.
     */
    public void setObject(V object) {
        this.object = object;
        count = 1;
    }

    public void addCount() {
        count++;
    }

    /**
     * @return the count left; at 0 the object is closed
     */
    public int minusCount() {
        if (--count == 0 && object != null) {
            try {
                object.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            object = null;
        }
        return count;
    }
}
