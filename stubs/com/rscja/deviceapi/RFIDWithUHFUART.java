// Stand-in for the UHF reader device (the C71's UART reader SDK). It holds the tags now in the
// antenna's field; while an inventory runs, each readTagFromBuffer returns the next of them in turn,
// and null when the field is empty.
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RFIDWithUHFUART {
    private static final RFIDWithUHFUART INSTANCE = new RFIDWithUHFUART();
    private static final List<UHFTAGInfo> FIELD = new CopyOnWriteArrayList<>();

    private volatile boolean initialised;
    private volatile boolean inventory;
    private int next;

    public static RFIDWithUHFUART getInstance() {
        return INSTANCE;
    }

    public static void putInField(UHFTAGInfo tag) {
        FIELD.add(tag);
    }

    public static void clearField() {
        FIELD.clear();
    }

    public synchronized boolean init() {
        initialised = true;
        return true;
    }

    public synchronized boolean startInventoryTag() {
        inventory = initialised;
        return inventory;
    }

    public synchronized UHFTAGInfo readTagFromBuffer() {
        Object[] tags = FIELD.toArray();
        if (!inventory || tags.length == 0) {
            return null;
        }
        return (UHFTAGInfo) tags[next++ % tags.length];
    }

    public synchronized boolean stopInventory() {
        inventory = false;
        return true;
    }

    public synchronized boolean free() {
        initialised = false;
        inventory = false;
        return true;
    }
}
