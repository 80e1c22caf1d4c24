/*
 * Tests MainActivity end to end by playing Dart. Each test sends method calls through the engine's
 * messenger and checks the replies, the tag stream and the bytes that reached a Bluetooth socket.
 * A shadow device hands out and records a new socket for each connection. Both that socket list
 * and the reader's tag field are static, so they are emptied before each test and the field again
 * after it, so nothing carries over between tests. The call helper drives the main looper until a
 * reply comes and fails the test if none does.
 */
package co.torderel.smartwaste.workforce360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.FreshSocketDevice.class)
public class MainActivityTest {

    /** Hands out a new socket on each call, as a real device does, and keeps them for the test. */
    @Implements(BluetoothDevice.class)
    public static class FreshSocketDevice extends ShadowBluetoothDevice {
        /**
         * Static because Robolectric creates the shadow, not the test; startApp clears the list,
         * so sockets.get(0) is always the first connection of the running test.
         */
        static final List<BluetoothSocket> sockets = new ArrayList<>();

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            sockets.add(socket);
            return socket;
        }
    }

    /** The reply that Dart would get. */
    static class Reply implements MethodChannel.Result {
        /**
         * Polled by call's loop; being volatile, a write made on another thread is seen there.
         */
        volatile boolean done;
        /**
         * Counts every callback, so a test can check that one request got exactly one reply.
         */
        int replies;
        Object value;
        String error;
        boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            replies++;
            done = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            error = errorCode;
            replies++;
            done = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            replies++;
            done = true;
        }
    }

    private BinaryMessenger dart;
    private BluetoothAdapter adapter;

    @Before
    public void startApp() {
        FreshSocketDevice.sockets.clear();
        RFIDWithUHFUART.clearField();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // A new activity for each test registers new channel handlers through
        // configureFlutterEngine.
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    @After
    public void clearField() {
        RFIDWithUHFUART.clearField();
    }

    private Reply call(String channel, String method, Map<String, Object> arguments) throws InterruptedException {
        Reply reply = new Reply();
        dart.invokeMethod(channel, new MethodCall(method, arguments), reply);
        // At most 300 rounds of idling the main looper and sleeping 20 ms, about six seconds,
        // before the assertion below fails the test.
        for (int i = 0; i < 300 && !reply.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no reply to " + method, reply.done);
        return reply;
    }

    /**
     * Only creates and names the device; each test decides which devices are bonded through
     * setBondedDevices.
     */
    private BluetoothDevice bonded(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Returns everything the app has written to this socket so far, decoded as UTF-8.
     */
    private static String received(BluetoothSocket socket) throws Exception {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes, "UTF-8");
    }

    /**
     * minAliveDuration stays at 1000; the tests vary only the RSSI limit and how long a read may
     * run.
     */
    private Map<String, Object> readArguments(int maxRSSI, int maxReadDuration) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("maxRSSI", maxRSSI);
        arguments.put("minAliveDuration", 1000);
        arguments.put("maxReadDuration", maxReadDuration);
        return arguments;
    }

    @Test
    public void directPrintSendsTheLabelToTheBondedPrinterAndReconnectsForTheNext() throws Exception {
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(
                bonded("00:11:22:33:44:55", "DP-230 Label"))));

        Reply first = call("co.torderel.smartwaste/printer", "directPrint",
                Collections.singletonMap("zpl", "^XA\n^FO10,10^FDBin 7^FS\n^XZ"));
        // A successful print replies with an empty string, and the newline in the ZPL is not sent.
        assertEquals("", first.value);
        assertEquals("^XA^FO10,10^FDBin 7^FS^XZ", received(FreshSocketDevice.sockets.get(0)));

        Reply second = call("co.torderel.smartwaste/printer", "directPrint",
                Collections.singletonMap("zpl", "^XA^FDBin 8^FS^XZ"));
        assertEquals("", second.value);
        // The second print opened a second socket, and the first one is no longer connected, so
        // each directPrint uses a connection of its own.
        assertEquals(2, FreshSocketDevice.sockets.size());
        assertFalse(FreshSocketDevice.sockets.get(0).isConnected());
        assertEquals("^XA^FDBin 8^FS^XZ", received(FreshSocketDevice.sockets.get(1)));
    }

    @Test
    public void directPrintFindsThePrinterAgainAfterItsConnectionDropped() throws Exception {
        BluetoothDevice printer = bonded("00:11:22:33:44:77", "DP-230 Label");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(printer)));
        call("co.torderel.smartwaste/printer", "directPrint", Collections.singletonMap("zpl", "^XA^XZ"));
        // Closes the first socket so that the next print starts after the printer's link has
        // dropped.
        FreshSocketDevice.sockets.get(0).close();

        // LinkedHashSet keeps the headset first, so the print must still reach the printer rather
        // than take the first bonded device.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(List.of(bonded("00:11:22:33:44:88", "Headset"), printer)));
        assertEquals("", call("co.torderel.smartwaste/printer", "directPrint",
                Collections.singletonMap("zpl", "^XA^FDBin 9^FS^XZ")).value);
        assertEquals("^XA^FDBin 9^FS^XZ", received(FreshSocketDevice.sockets.get(1)));
    }

    @Test
    public void directPrintReportsWhyItCannotPrint() throws Exception {
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(
                bonded("00:11:22:33:44:66", "Headset"))));
        assertEquals("NoDeviceFound", call("co.torderel.smartwaste/printer", "directPrint",
                Collections.singletonMap("zpl", "^XA^XZ")).error);
        // When the only bonded device is the headset, no socket is opened at all.
        assertTrue(FreshSocketDevice.sockets.isEmpty());

        shadowOf(adapter).setEnabled(false);
        assertEquals("BluetoothIsNotEnabled", call("co.torderel.smartwaste/printer", "directPrint",
                Collections.singletonMap("zpl", "^XA^XZ")).error);

        // Unknown method names on either channel are answered as not implemented.
        assertTrue(call("co.torderel.smartwaste/printer", "print", null).notImplemented);
        assertTrue(call("co.torderel.smartwaste/rfid", "readAll", null).notImplemented);
    }

    @Test
    public void readerIsAvailableWhenItsLibraryLoads() throws Exception {
        assertEquals(true, call("co.torderel.smartwaste/rfid", "isReaderAvailable", null).value);
    }

    @Test
    public void readSingleClosestTagRepliesTheTagReadTwiceAndStreamsTheTagsSeen() throws Exception {
        List<Object> streamed = Collections.synchronizedList(new ArrayList<>());
        dart.listen("co.torderel.smartwaste/rfid_tags", null, streamed::add);
        // Its TID of all zeros comes back as an empty string, and the reply also carries TAG_TYPE
        // 6C.
        RFIDWithUHFUART.putInField(new UHFTAGInfo("E2801160600002", "0000000000000000", "-52.0"));

        Reply reply = call("co.torderel.smartwaste/rfid", "readSingleClosestTag", readArguments(-40, 5000));

        Map<String, String> tag = new HashMap<>();
        tag.put("EPC", "E2801160600002");
        tag.put("TID", "");
        tag.put("RSSI", "-52.0");
        tag.put("TAG_TYPE", "6C");
        assertEquals(tag, reply.value);
        // The first stream event is the list of tags seen, here holding the single tag as a map.
        assertEquals(Collections.singletonList(tag), streamed.get(0));
    }

    @Test
    public void aMatchInThePassWhereTheTimeRunsOutIsTheOnlyReply() throws Exception {
        RFIDWithUHFUART.putInField(new UHFTAGInfo("E2801160600004", "E2003413", "-52.0"));
        // the second read, about 80 ms in, matches; the 150 ms run out before the next pass
        Reply reply = call("co.torderel.smartwaste/rfid", "readSingleClosestTag", readArguments(-40, 150));
        // Runs the looper about one more second after the reply, so that any second reply would be
        // counted before the check below.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("E2801160600004", ((Map<?, ?>) reply.value).get("EPC"));
        assertEquals(1, reply.replies);
    }

    @Test
    public void readSingleClosestTagTimesOutWhenNoTagIsCloseEnoughAndStreamsNothingAfterCancel() throws Exception {
        List<Object> streamed = Collections.synchronizedList(new ArrayList<>());
        dart.listen("co.torderel.smartwaste/rfid_tags", null, streamed::add);
        // Cancelling right after listening leaves the stream with no listener, so nothing may
        // arrive during the read.
        dart.cancel("co.torderel.smartwaste/rfid_tags", null);
        RFIDWithUHFUART.putInField(new UHFTAGInfo("E2801160600003", "E2003412", "-30.0"));

        // This tag never matches within the 400 ms allowed, so the read ends with a TIMEOUT error.
        assertEquals("TIMEOUT", call("co.torderel.smartwaste/rfid", "readSingleClosestTag", readArguments(-40, 400)).error);
        assertTrue(streamed.isEmpty());
    }

    @Test
    public void readSingleClosestTagNeedsAllThreeArguments() throws Exception {
        Map<String, Object> arguments = readArguments(-40, 400);
        arguments.remove("minAliveDuration");
        // Leaving out minAliveDuration is answered with error code 403.
        assertEquals("403", call("co.torderel.smartwaste/rfid", "readSingleClosestTag", arguments).error);
    }
}
