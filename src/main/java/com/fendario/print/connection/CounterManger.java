package com.fendario.print.connection;

import java.io.Closeable;
import java.util.HashMap;

/**
 * This class provides a method for caching Socket objects, and can reference Socket objects,
 * or release Socket objects when closing connections.
 * @param <V> type of the cached object
 */
class CounterManger<V extends Closeable> {
    /**
     * Not synchronized. Callers such as WifiConnection hold the manager's monitor around every
     * call.
     */
    private HashMap<String,Counter<V>> map=new HashMap<>(20);

    /**
     * Adds a reference to the ip-port object
     * @param key ip-port
     */
    public void add(String key){
        // Only increments an existing entry. An unknown key is ignored, so getAndCreate must run
        // first.
        Counter<V> counter=map.get(key);
        if(counter!=null) counter.addCount();
    }

    /**
     * Removes a reference from the ip-port object
     * @param key ip-port
     */
    public void minus(String key){
        Counter<V> counter=map.get(key);
        // The entry is dropped once its count reaches 0, and the next getAndCreate for the key
        // starts a fresh Counter.
        if(counter!=null&&counter.minusCount()==0) map.remove(key);
    }

    /**
     * Get the Counter object according to the ip-port, if there is no Counter object, create a new one
     * @param key ip-port
     * @return the Counter of the key
     */
    public Counter<V> getAndCreate(String key){
        // Never returns null; a missing key gets a new Counter that is stored immediately.
        Counter<V> v=map.get(key);
        if(v==null){
            v=new Counter<>();
            map.put(key,v);
        }
        return v;
    }
}
