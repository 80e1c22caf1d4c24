/*
 * Simulates a reader without hardware: it always reports available and replays three fixed tags.
 * Its thread waits one second, runs reCalculate on each tag, hands the list to the listener and
 * starts another round while loopFlag is set. The listener wrapper forwards the list as progress
 * and stops the thread at once, so the first tag in the list is reported as the match after the
 * first round.
 */
package co.torderel.smartwaste.hardware.devices;

import android.util.Log;

import co.torderel.smartwaste.hardware.RFIDDevice;
import co.torderel.smartwaste.hardware.models.RFIDTag;

import java.util.LinkedList;
import java.util.List;

public class RFIDTestDevice extends RFIDDevice {

    private TestReaderThread readerThread;
    /**
     * Set after each batch is handled; nothing in this class reads it.
     */
    boolean resultHasSent = false;

    @Override
    public void readSingleClosestTag(SingleRFIDReadListener readListener, int max_rssi, int min_alive_duration, int timeout) {
        this.readerThread = new TestReaderThread(new RFIDReaderListener() {
            @Override
            public void onTagDetect(List<RFIDTag> tagModels, ReaderThread thread) {
                readListener.onTagDetect(tagModels);
                thread.stop(new ReaderThread.RFIDStopListener() {
                    @Override
                    public void afterStop() {
                        // Reports the first tag whatever its RSSI or alive time, because max_rssi
                        // and min_alive_duration are never used here.
                        readListener.onSuccessfulMatch(tagModels.get(0));
                    }

                    @Override
                    public void onFailure(boolean freed, boolean stopped) {

                    }
                });
                resultHasSent = true;
            }

            @Override
            public void onFailure(ReaderFailure failure) {
                readListener.onFailure(failure);
            }
        });
        this.readerThread.start(timeout);
    }

    @Override
    public boolean isReaderAvailable() {
        return true;
    }

    @Override
    public boolean isReaderRunning() {
        return readerThread != null && readerThread.isRunning();
    }

    public static class TestReaderThread extends ReaderThread {

        boolean loopFlag = true;
        final RFIDReaderListener listener;
        List<RFIDTag> tags = new LinkedList<>();

        TestReaderThread(RFIDReaderListener listener) {
            this.listener = listener;
            // Three fixed tags, each with RSSI 60.0 and type "6C".
            tags.add(new RFIDTag("789", "TID", 60.0, "6C"));
            tags.add(new RFIDTag("EPC2", "TID2", 60.0, "6C"));
            tags.add(new RFIDTag("EPC3", "TID3", 60.0, "6C"));

        }

        boolean isRunning() {
            return loopFlag;
        }

        @Override
        public void start(final int timeout) {
            Thread thread = new Thread(() -> {
                try {
                    // Each round starts with a one-second delay; timeout is passed along but never
                    // checked, so no timeout failure occurs.
                    Thread.sleep(1000);
                    for (RFIDTag tag : tags) {
                        tag.reCalculate();
                    }
                    listener.onTagDetect(tags, this);
                    if (loopFlag) {
                        // Each round starts a new thread rather than looping, and stop clearing
                        // loopFlag prevents the next round.
                        start(timeout);
                    }

                } catch (Exception ex) {
                    // Exceptions are only logged, and the listener receives no failure.
                    Log.e("Test RFID", ex.getMessage());
                }
            });
            thread.start();
        }

        @Override
        public void stop(RFIDStopListener stopListener) {
            loopFlag = false;
            // Completes synchronously, so afterStop runs on the calling thread before stop
            // returns.
            stopListener.afterStop();
        }
    }
}
