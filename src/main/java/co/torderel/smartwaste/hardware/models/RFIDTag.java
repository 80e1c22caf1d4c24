/*
 * Holds one tag's identifiers and signal strength, plus read-timing counters. Each call to
 * reCalculate records a sighting and updates the per-second read rate. isAlive compares the last
 * sighting with a time window.
 */
package co.torderel.smartwaste.hardware.models;

public class RFIDTag {
    public final String EPC;
    public final String TID;
    public final double RSSI;
    public final String TAGTYPE;

    transient long oldReadTimeNano;
    private long lastReadNano = 0;
    private long lastReadMs = 0;
    private long firstReadMs;
    private long readTimeNano;
    float readSpeed;
    int readCount;
    transient boolean isSent;


    public RFIDTag(String EPC, String TID, double RSSI, String TAGTYPE) {
        this.EPC = EPC;
        this.TID = TID;
        this.RSSI = RSSI;
        this.TAGTYPE = TAGTYPE;
        readTimeNano = 0;
        firstReadMs = System.currentTimeMillis();
    }

    public void reCalculate() {
        // A gap of 5000 ms or more since the last read restarts the rate window. A tag that has
        // never been recalculated has lastReadMs 0, so it always restarts here.
        if (!isAlive(5000)) {
            firstReadMs = System.currentTimeMillis();
            readCount = 0;
        }

        oldReadTimeNano = readTimeNano;
        // On the first call lastReadNano is still 0, so this interval equals the raw nanoTime
        // value.
        readTimeNano = System.nanoTime() - lastReadNano;
        lastReadNano = System.nanoTime();
        lastReadMs = System.currentTimeMillis();
        // Reads per second since firstReadMs. For example, 10 reads over 2000 ms give 10 / 2.0 =
        // 5.0.
        readSpeed = (++readCount / ((System.currentTimeMillis() - firstReadMs) / 1000f));
    }

    public boolean isAlive(int aliveTimeMs) {
        return System.currentTimeMillis() - lastReadMs < aliveTimeMs;
    }

    long getReadTimeDif() {
        // Change between the two most recent read intervals, in nanoseconds.
        return readTimeNano - oldReadTimeNano;
    }
}
