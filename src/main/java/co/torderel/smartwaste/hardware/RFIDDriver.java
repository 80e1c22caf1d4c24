/*
 * Bridges Flutter method and event channels to the RFID hardware. The constructor probes once for
 * a C71 reader and keeps it, or keeps null when its native library is missing. A method call
 * either checks availability or starts a single closest-tag read. The read's final tag or failure
 * answers the pending method call. Intermediate tag batches go to the event sink that onListen
 * last stored, so a Dart listener must subscribe before the read to see them. Device callbacks
 * arrive on worker threads and are posted to the main looper before they reach Flutter.
 */
package co.torderel.smartwaste.hardware;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.torderel.smartwaste.hardware.devices.C71UHFDevice;
import co.torderel.smartwaste.hardware.models.RFIDTag;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RFIDDriver implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    private RFIDDevice availableDevice;
    private EventChannel.EventSink rfidTagListenerSink;
    /**
     * Cached result of the last isReaderAvailable call; it is set there and only returned by it.
     */
    private boolean thereIsDevices;

    public RFIDDriver() {
        initiateDriver();
    }

    private void initiateDriver() {
        Log.d("RFID Reader", "Instance Create");
        Log.d("RFID Reader", "Try C71");
        RFIDDevice C71Reader = new C71UHFDevice();
        // Availability is decided once here; a null device makes every later read answer
        // DEVICE_NOT_SUPPORTED.
        if (C71Reader.isReaderAvailable()) {
            this.availableDevice = C71Reader;
        } else {
            Log.d("RFID Reader", "C71 Is not available");
            this.availableDevice = null;
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "isReaderAvailable":
                if (availableDevice != null) {
                    // Asks the device again on each call rather than relying on the probe made at
                    // construction.
                    this.thereIsDevices = availableDevice.isReaderAvailable();
                } else {
                    thereIsDevices = false;
                }
                result.success(this.thereIsDevices);
                break;
            case "readSingleClosestTag":
                // All three arguments must be present; if any is missing, the call fails with code
                // "403" before the device is touched.
                if (call.hasArgument("maxRSSI")
                        && call.hasArgument("minAliveDuration")
                        && call.hasArgument("maxReadDuration")) {
                    // The casts assume Dart sent ints; maxReadDuration becomes the device timeout,
                    // which the C71 thread compares against elapsed milliseconds.
                    int maxRSSI = (int) call.argument("maxRSSI");
                    int minAliveDuration = (int) call.argument("minAliveDuration");
                    int maxReadDuration = (int) call.argument("maxReadDuration");
                    if (availableDevice != null) {
                        availableDevice.readSingleClosestTag(new RFIDDevice.SingleRFIDReadListener() {
                            @Override
                            public void onSuccessfulMatch(RFIDTag tagModel) {
                                // Posting to the main looper is needed because the device reports
                                // from its own worker thread, while Flutter results must be sent
                                // from the platform thread.
                                new Handler(Looper.getMainLooper()).post(() -> result.success(serializeRFIDTag(tagModel)));
                            }

                            @Override
                            public void onTagDetect(List<RFIDTag> tagModels) {
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    // The sink is null when no Dart stream listener is attached,
                                    // and the batch is then dropped.
                                    if (rfidTagListenerSink != null) {
                                        rfidTagListenerSink.success(serializeRFIDTagList(tagModels));
                                    }
                                });
                            }

                            @Override
                            public void onFailure(RFIDDevice.ReaderFailure failure) {
                                Log.e("RFIDDriver", failure.message);
                                // The failure type's name becomes the error code, for example
                                // "TIMEOUT", and the message fills both the message and the
                                // details.
                                new Handler(Looper.getMainLooper()).post(() ->
                                        result.error(failure.failureType.toString(), failure.message, failure.message));
                            }
                        }, maxRSSI, minAliveDuration, maxReadDuration);
                    } else {
                        RFIDDevice.ReaderFailure failure = RFIDDevice.ReaderFailure.deviceNotSupported;
                        result.error(failure.failureType.toString(), failure.message, failure.message);
                    }
                } else {
                    result.error("403", "Missing arguments", "maxRSSI, minAliveDuration and maxReadDuration must be implemented");
                }
                break;
            default:
                result.notImplemented();
        }
    }

    List<Map<String, String>> serializeRFIDTagList(List<RFIDTag> tags) {
        // Each tag becomes a string map, and the order of the input list is kept.
        List<Map<String, String>> serializedTags = new LinkedList<>();
        for (RFIDTag tag : tags) {
            serializedTags.add(serializeRFIDTag(tag));
        }
        return serializedTags;
    }

    Map<String, String> serializeRFIDTag(RFIDTag tag) {
        Map<String, String> serialized = new HashMap<>();
        serialized.put("EPC", tag.EPC);
        serialized.put("TID", tag.TID);
        // RSSI is a double turned into text, so an unparsed reading stored as -1 arrives as
        // "-1.0".
        serialized.put("RSSI", String.valueOf(tag.RSSI));
        serialized.put("TAG_TYPE", tag.TAGTYPE);
        return serialized;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Only one sink is held; a new listen replaces the previous one.
        rfidTagListenerSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        rfidTagListenerSink = null;
    }

}
