/*
 * Defines the contract that every RFID reader backend fills in: report availability, say whether a
 * read is running, and run a single closest-tag read that reports through SingleRFIDReadListener.
 * A backend's ReaderThread pushes each batch of detected tags to an RFIDReaderListener together
 * with itself, so the listener can call stop on that same thread. stop answers through
 * RFIDStopListener once the hardware has been released or has failed to release. ReaderFailure
 * carries a typed reason to the onFailure callbacks.
 */
package co.torderel.smartwaste.hardware;

import co.torderel.smartwaste.hardware.models.RFIDTag;

import java.util.List;

public abstract class RFIDDevice {

    public interface RFIDReaderListener {
        /**
         * The thread is passed along so the listener can end the read from inside this callback.
         */
        void onTagDetect(List<RFIDTag> tagModels, ReaderThread thread);
        void onFailure(ReaderFailure failure);
    }

    public interface SingleRFIDReadListener {
        void onSuccessfulMatch(RFIDTag tagModel);
        void onTagDetect(List<RFIDTag> tagModels);
        void onFailure(ReaderFailure failure);
    }

    public abstract boolean isReaderRunning();
    public abstract void readSingleClosestTag(SingleRFIDReadListener readListener, int max_rssi, int min_alive_duration, int timeout);

    public static abstract class ReaderThread {
        public abstract void start(int timeout);
        public interface RFIDStopListener {
            void afterStop();
            /**
             * freed and stopped tell which of the two release steps succeeded.
             */
            void onFailure(boolean freed, boolean stopped);
        }
        public abstract void stop(RFIDStopListener stopListener);
    }

    public abstract boolean isReaderAvailable();

    public static class ReaderFailure extends Throwable {

        /**
         * These three instances are shared by every caller; stop and internal failures are built
         * fresh so they can carry their own text.
         */
        public static ReaderFailure deviceNotSupported = new ReaderFailure(FailureType.DEVICE_NOT_SUPPORTED, "Device is not supported");
        public static ReaderFailure initFailed = new ReaderFailure(FailureType.INIT_FAILED, "Init failed");
        public static ReaderFailure timeout = new ReaderFailure(FailureType.TIMEOUT, "Read Timeout");
        public static ReaderFailure stopFailed(String reason) {
            return new ReaderFailure(FailureType.STOP_FAILED, reason);
        }
        public static ReaderFailure internalException(String message) {
            return new ReaderFailure(FailureType.INTERNAL_EXCEPTION, message);
        }

        public enum FailureType {
            DEVICE_NOT_SUPPORTED,
            INIT_FAILED,
            TIMEOUT,
            STOP_FAILED,
            INTERNAL_EXCEPTION
        }

        public final FailureType failureType;
        public final String message;

        public ReaderFailure(FailureType failureType, String message) {
            this.failureType = failureType;
            this.message = message;
        }

        @Override
        public synchronized Throwable getCause() {
            // Returns a new Throwable holding message on each call, so two calls never return the
            // same cause object.
            return new Throwable(message);
        }
    }
}
