/*
 * Handles a Flutter method channel that prints label text to a Bluetooth printer. A "directPrint"
 * call either reuses a live connection or walks the bonded devices through tryConnection until one
 * connects, then sendZPL strips newlines from the text and sends it. The connection field is the
 * state shared between these methods. tryConnection drops any earlier connection first and leaves
 * the field null when the device does not match or connecting throws. onMethodCall checks the
 * field afterwards to choose between success and an error.
 */
package co.torderel.smartwaste.hardware;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.fendario.print.BasePrint;
import com.fendario.print.connection.BluetoothConnection;
import com.fendario.print.connection.IConnection;
import com.fendario.print.utils.BluetoothUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Set;

public class FendarioPrinter implements MethodChannel.MethodCallHandler {
    private static final String TAG = "FendarioPrinter";
    private final Context context;
    /**
     * Held across calls; null means no printer is currently bound.
     */
    private IConnection connection;

    public FendarioPrinter(Context context) {
        this.context = context;
    }

    void tryConnection(BluetoothDevice bluetoothDevice) {
        // The earlier connection is closed before a new device is probed, so at most one link is
        // open at a time.
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        // Only devices whose name contains "DP-230" are tried; any other device leaves the field
        // null, so the caller's loop moves on to the next device.
        if (bluetoothDevice.getName() != null && bluetoothDevice.getName().contains("DP-230")) {
            connection = new BluetoothConnection(bluetoothDevice, true);
            try {
                connection.connect();
            } catch (Exception e) {
                Log.i(TAG, "Print result: " + e.toString());
                // Clearing the field on failure lets onMethodCall report NoDeviceFound instead of
                // printing over a link that never opened.
                connection = null;
            }
        }
    }

    void sendZPL(String zpl) {
        // Newlines are removed before sending, so multi-line text reaches the printer as one line;
        // the library's return value is only logged.
        Log.i(TAG, "Print result: " + new BasePrint(connection).sendEqual(zpl.replace("\n","")));
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            if ("directPrint".equals(call.method)) {
                if (connection != null && connection.isConnected()) {
                    // connection exists. no need to make a new one
                    connection.disconnect();
                    // When a connection is already open, it is closed and reopened before printing
                    // rather than used as is.
                    connection.connect();
                    sendZPL(call.argument("zpl"));
                    result.success("");
                } else {
                    if (BluetoothUtils.isEnable()) {
                        Log.i(TAG, "Ble enabled");
                        Set<BluetoothDevice> deviceList = BluetoothUtils.getBondedDevices();
                        for (BluetoothDevice bluetoothDevice: deviceList) {
                            Log.i(TAG, "Trying connection to "+ bluetoothDevice.getName());
                            tryConnection(bluetoothDevice);
                            // Stops at the first device that produced a connection object; whether
                            // it is actually connected is checked after the loop.
                            if (connection != null) {
                                break;
                            }
                        }
                        if (connection != null && connection.isConnected()) {
                            Log.i(TAG, "Printing: " + call.argument("zpl"));
                            sendZPL(call.argument("zpl"));
                            result.success("");
                        } else {
                            result.error("NoDeviceFound", null, null);
                            Log.i(TAG, "NoDeviceFound");
                        }
                    } else {
                        result.error("BluetoothIsNotEnabled", null, null);
                    }
                }
            }
            else {
                result.notImplemented();
            }
        } catch (Exception e) {
            // Any exception during the call, including one from connect or sendZPL, is reported to
            // Dart under the same NoDeviceFound code.
            result.error("NoDeviceFound", null, null);
        }

    }
}
