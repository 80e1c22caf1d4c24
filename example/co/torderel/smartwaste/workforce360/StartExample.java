/*
 * Runs the app under Robolectric and prints each step. Robolectric's Bluetooth adapter is given
 * one bonded printer, and the reader's field is given two tags. Dart's side is then played by
 * calling the RFID and printer method channels through the engine's messenger. Each call blocks in
 * call until its reply is printed, so the steps run in order, and tag stream events are printed as
 * they arrive. Last, the bytes the printer's socket received are read back and printed.
 */
package co.torderel.smartwaste.workforce360;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.fendario.print.utils.BluetoothUtils;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The README's example: plays the host and Dart. It starts MainActivity with a bonded DP-230
 * printer and two tags in the reader's field, calls the channels and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter must be on before the app looks for a printer; MainActivityTest shows that a
        // disabled adapter gets a BluetoothIsNotEnabled error.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("DP-230");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        // The field is held by the reader class, not by this test, so the tags stay there until
        // clearField is called, as MainActivityTest does before and after each test.
        RFIDWithUHFUART.putInField(new UHFTAGInfo("E28011606000020A", "E2F613A1493D9F01", "-48.5"));
        RFIDWithUHFUART.putInField(new UHFTAGInfo("E28011606000020B", "0000000000000000", "-61.0"));

        // setup() drives the activity through its lifecycle, which runs configureFlutterEngine and
        // registers the handlers that this messenger reaches.
        BinaryMessenger dart = Robolectric.buildActivity(MainActivity.class).setup().get()
                .getFlutterEngine().getDartExecutor();
        dart.listen("co.torderel.smartwaste/rfid_tags", null, tags -> System.out.println("rfid_tags: " + tags));

        call(dart, "co.torderel.smartwaste/rfid", "isReaderAvailable", null);
        Map<String, Object> read = new HashMap<>();
        read.put("maxRSSI", -40);
        read.put("minAliveDuration", 1000);
        read.put("maxReadDuration", 5000);
        // All three read settings must be present; MainActivityTest shows that a missing one is
        // answered with error 403.
        call(dart, "co.torderel.smartwaste/rfid", "readSingleClosestTag", read);
        // MainActivityTest shows that the newlines in this ZPL are not sent to the printer.
        call(dart, "co.torderel.smartwaste/printer", "directPrint",
                Collections.singletonMap("zpl", "^XA\n^FO20,20^A0N,30,30^FDBin 42^FS\n^XZ"));

        // Asks the device for its RFCOMM socket again, to reach the socket the print went through
        // and read what the app wrote to it.
        InputStream received = shadowOf(printer.createRfcommSocketToServiceRecord(BluetoothUtils.uuid)).getOutputStreamSink();
        byte[] bytes = new byte[received.available()];
        received.read(bytes);
        System.out.println("printer received: " + new String(bytes, "UTF-8"));
    }

    /**
     * Sends one method call as Dart would and blocks until any of the three Result callbacks runs;
     * the one-element array lets the anonymous class set a flag that the loop below can read.
     */
    private static void call(BinaryMessenger dart, String channel, String method, Object arguments) throws InterruptedException {
        boolean[] done = new boolean[1];
        dart.invokeMethod(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println(method + " -> " + result);
                done[0] = true;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println(method + " -> error " + errorCode + ": " + errorMessage);
                done[0] = true;
            }

            @Override
            public void notImplemented() {
                System.out.println(method + " -> not implemented");
                done[0] = true;
            }
        });
        // Idles the main looper so that work posted there, such as the reply, can run; there is no
        // time limit, so a call that never answers keeps this loop going.
        while (!done[0]) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
