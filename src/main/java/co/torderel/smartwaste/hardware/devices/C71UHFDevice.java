/*
 * Drives a handheld UHF reader through the native RFIDWithUHFUART API for a single closest-tag
 * read. readSingleClosestTag wraps the caller's listener in an RFIDReaderListener and starts a
 * C71UHFReaderThread. That thread initialises the reader, polls its tag buffer every 80 ms, merges
 * readings by EPC and hands the whole set to the wrapper after each reading. A tag under the RSSI
 * limit that has been alive long enough, the timeout or an exception in the loop stops the thread,
 * and stop retries stopInventory and free on a separate thread before calling back. loopFlag is
 * the shared switch that ends the poll and reports the running state.
 */
package co.torderel.smartwaste.hardware.devices;

import android.util.Log;

import co.torderel.smartwaste.hardware.RFIDDevice;
import co.torderel.smartwaste.hardware.models.RFIDTag;

import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class C71UHFDevice extends RFIDDevice {

    /**
     * Replaced on each read, so isReaderRunning only sees the latest thread.
     */
    private C71UHFReaderThread readerThread;

    @Override
    public void readSingleClosestTag(SingleRFIDReadListener readListener, int max_rssi, int min_alive_duration, int timeout) {
        this.readerThread = new C71UHFReaderThread(new RFIDReaderListener() {
            @Override
            public void onTagDetect(List<RFIDTag> tagModels, ReaderThread thread) {
                for (RFIDTag tagModel : tagModels) {
                    // A tag matches when its RSSI is below max_rssi and
                    // isAlive(min_alive_duration) holds; for example, with max_rssi 60 a tag at 55
                    // passes the first test.
                    if (tagModel.RSSI < max_rssi && tagModel.isAlive(min_alive_duration)) {
                        RFIDReaderListener readerListener = this;
                        // stop runs asynchronously, so the match is reported only after the reader
                        // has been released.
                        thread.stop(new ReaderThread.RFIDStopListener() {
                            @Override
                            public void afterStop() {
                                readListener.onSuccessfulMatch(tagModel);
                            }

                            @Override
                            public void onFailure(boolean freed, boolean stopped) {
                                // A stop failure reaches the caller through this wrapper's own
                                // onFailure, which forwards it to readListener.
                                readerListener.onFailure(ReaderFailure.stopFailed("Driver failed on stop, freed: " + freed + ", stoped: " + stopped));
                            }
                        });
                    } else {
                        // The full batch is forwarded as progress once for each non-matching tag
                        // in it.
                        readListener.onTagDetect(tagModels);
                    }
                }
            }

            @Override
            public void onFailure(ReaderFailure failure) {
                readListener.onFailure(failure);
            }
        });
        // Returns right away; every result arrives later from worker threads.
        this.readerThread.start(timeout);
    }

    @Override
    public boolean isReaderAvailable() {
        try {
            // Loading the vendor's native library is the availability test, and a missing library
            // gives false without touching the hardware.
            System.loadLibrary("DeviceAPI");
            return true;
        } catch (UnsatisfiedLinkError ignored) {
            return false;
        }
    }

    @Override
    public boolean isReaderRunning() {
        // True from creation until stop clears loopFlag, which includes the time before the worker
        // has initialised the reader.
        return readerThread != null && readerThread.isRunning();
    }

    public static class C71UHFReaderThread extends ReaderThread {
        /**
         * The poll loop runs while this is set, and stop clears it from another thread.
         */
        boolean loopFlag = true;
        final RFIDReaderListener listener;
        /**
         * Assigned by the worker thread once start runs; stop uses it to stop the inventory and
         * free the reader.
         */
        RFIDWithUHFUART reader;

        C71UHFReaderThread(RFIDReaderListener listener) {
            this.listener = listener;
            Log.d("C71 Reader", "Instance Create");
        }


        boolean isRunning() {
            return loopFlag;
        }

        @Override
        public void start(final int timeout) {
            Thread thread = new Thread(() -> {
                try {
                    // All reader setup happens on the new thread, so start returns to the caller
                    // without waiting for the hardware.
                    reader = RFIDWithUHFUART.getInstance();
                    Log.d("C71 Reader", "Init driver ");
                    if (reader.init()) {
                        // start reading
                        reader.startInventoryTag();
                        // Keyed by EPC, so repeated reads of one tag update a single entry instead
                        // of adding copies.
                        Map<String, RFIDTag> allTags = new HashMap<>();
                        long startTime = System.currentTimeMillis();
                        while (loopFlag) {
                            try {
                                UHFTAGInfo res = reader.readTagFromBuffer();
                                if (res != null) {
                                    String inTID = res.getTid();
                                    String inEPC = res.getEPC();
                                    String inRSSI = res.getRssi();

                                    // An empty TID or one of the listed all-zero TIDs is stored as
                                    // the empty string.
                                    if (inTID.equals("") || inTID.equals("0000000000000000") || inTID.equals("000000000000000000000000")) {
                                        inTID = "";
                                    }

                                    if (allTags.containsKey(inEPC)) {
                                        // A known EPC keeps its first RSSI and TID; only
                                        // reCalculate runs on the stored tag.
                                        Objects.requireNonNull(allTags.get(inEPC)).reCalculate();
                                    } else {

                                        double In_rssi;
                                        try {
                                            In_rssi = Double.parseDouble(inRSSI);
                                        } catch (Exception ex) {
                                            // An RSSI string that does not parse as a number is
                                            // stored as -1.
                                            In_rssi = -1;
                                        }

                                        allTags.put(inEPC, new RFIDTag(inEPC, inTID, In_rssi, "6C"));
                                    }

                                    // Each reading sends a snapshot array of every tag seen so
                                    // far, not only the new one.
                                    listener.onTagDetect(Arrays.asList(allTags.values().toArray(new RFIDTag[0])), this);
                                }
                                // Polls about every 80 ms, so a 5000 ms timeout allows roughly 60
                                // buffer reads.
                                Thread.sleep(80);
                                // Check timeout
                                long currentTime = System.currentTimeMillis();

                                // With timeout 5000, the read stops about 5 s after start. The
                                // timeout failure is reported only after the stop completes, and
                                // the loop exits on the next check of loopFlag. A read already
                                // stopped by a match in this pass is not stopped again.
                                if (loopFlag && currentTime - startTime > timeout) {
                                    stop(new ReaderThread.RFIDStopListener() {
                                        @Override
                                        public void afterStop() {
                                            listener.onFailure(ReaderFailure.timeout);
                                        }

                                        @Override
                                        public void onFailure(boolean freed, boolean stopped) {
                                            listener.onFailure(ReaderFailure.stopFailed("Exception while stopping due to timeout, freed:" + freed + ", stoped:" + stopped));
                                        }
                                    });
                                }


                            } catch (Exception ex) {
                                // An exception inside one pass stops the reader and is reported as
                                // INTERNAL_EXCEPTION with the exception's message.
                                stop(new ReaderThread.RFIDStopListener() {
                                    @Override
                                    public void afterStop() {
                                        listener.onFailure(ReaderFailure.internalException(ex.getMessage()));
                                    }

                                    @Override
                                    public void onFailure(boolean freed, boolean stopped) {
                                        listener.onFailure(ReaderFailure.internalException("Stop failure on exception: " + ex.getMessage() + ", freed: " + freed + ", stoped: " + stopped));
                                    }
                                });
                            }

                        }
                    } else {
                        // If init returns false, the thread ends without starting the inventory.
                        listener.onFailure(ReaderFailure.initFailed);
                    }
                } catch (Exception e) {
                    listener.onFailure(ReaderFailure.internalException(e.getMessage()));
                }
            });

            thread.start();
        }

        @Override
        public void stop(RFIDStopListener stopListener) {
            try {
                // Cleared first so the poll loop ends at its next check while the release work
                // runs on another thread.
                loopFlag = false;
                new Thread(() -> {
                    boolean isStopInventoryDone = false;
                    boolean isFreeMemoryDone = false;
                    // Up to 10 attempts 80 ms apart, so stopping can take about 800 ms before the
                    // loop gives up.
                    for (int i = 0; (!isStopInventoryDone && i < 10); i++) {
                        isStopInventoryDone = reader.stopInventory();
                        try {
                            Thread.sleep(80);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Memory is freed the same way, only after the inventory retries finish,
                    // whether or not they succeeded.
                    for (int i = 0; (!isFreeMemoryDone && i < 10); i++) {
                        isFreeMemoryDone = reader.free();
                        try {
                            Thread.sleep(80);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // afterStop runs only when both steps succeeded; otherwise onFailure receives
                    // the free result first, then the stop result.
                    if (isFreeMemoryDone && isStopInventoryDone) {
                        stopListener.afterStop();
                    } else {
                        stopListener.onFailure(isFreeMemoryDone, isStopInventoryDone);
                    }
                }).start();
            } catch (Exception ignored) {
                // Reached only if creating or starting the stop thread throws, so both flags are
                // reported false.
                stopListener.onFailure(false, false);
            }
        }
    }

}
