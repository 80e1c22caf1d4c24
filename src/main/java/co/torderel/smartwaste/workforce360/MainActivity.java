/*
 * Connects the hardware code to Flutter when the engine is configured: printer calls go to a
 * FendarioPrinter built on this activity, and RFID method calls and the tag event stream share one
 * RFIDDriver.
 */
package co.torderel.smartwaste.workforce360;

import co.torderel.smartwaste.hardware.FendarioPrinter;
import co.torderel.smartwaste.hardware.RFIDDriver;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

/**
 * The app's start: registers the printer and RFID handlers on the channels that Dart calls.
 */
public class MainActivity extends FlutterActivity {
    private static final String PRINTER_CHANNEL = "co.torderel.smartwaste/printer";
    private static final String RFID_CHANNEL = "co.torderel.smartwaste/rfid";
    private static final String RFID_TAGS_CHANNEL = "co.torderel.smartwaste/rfid_tags";

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        new MethodChannel(flutterEngine.getDartExecutor(), PRINTER_CHANNEL)
                .setMethodCallHandler(new FendarioPrinter(this));
        // One driver object serves both the method channel and the event channel, so a read
        // started by a call can push the tags it sees to the stream listener that the same object
        // holds.
        RFIDDriver rfidDriver = new RFIDDriver();
        new MethodChannel(flutterEngine.getDartExecutor(), RFID_CHANNEL).setMethodCallHandler(rfidDriver);
        new EventChannel(flutterEngine.getDartExecutor(), RFID_TAGS_CHANNEL).setStreamHandler(rfidDriver);
    }
}
