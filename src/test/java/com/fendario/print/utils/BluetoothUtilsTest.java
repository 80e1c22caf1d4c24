/*
 * Checks BluetoothUtils against Robolectric's shadow Bluetooth adapter. It covers adapter state,
 * bonded devices and lookup by address, then the discovery and state-change listeners. Those
 * listeners are fed by real broadcast intents sent through the application context.
 */
package com.fendario.print.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Each callback appends to this list in order, so a test compares the whole sequence it heard.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Idling the main looper delivers the broadcast to the registered receivers before the next
     * line runs.
     */
    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adapterStateBondedDevicesAndDeviceByAddress() {
        shadowOf(adapter).setEnabled(true);
        // A lower-case address is accepted, and the device reports it in upper case.
        BluetoothDevice printer = BluetoothUtils.getBluetoothDevice("00:11:22:aa:bb:cc");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        assertTrue(BluetoothUtils.isEnable());
        assertEquals("00:11:22:AA:BB:CC", printer.getAddress());
        assertEquals(Collections.singleton(printer), BluetoothUtils.getBondedDevices());
        // An incomplete address gives null rather than an exception.
        assertNull(BluetoothUtils.getBluetoothDevice("00:11:22"));
        shadowOf(adapter).setEnabled(false);
        assertFalse(BluetoothUtils.isEnable());
    }

    @Test
    public void discoveryReportsStartFoundDevicesAndFinishThenStopsListening() {
        BluetoothDevice found = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothUtils.startDiscovery(context, new BluetoothUtils.DiscoveryListener() {
            @Override
            public void onStart() {
                heard.add("start");
            }

            @Override
            public void onDiscovery(BluetoothDevice device) {
                heard.add(device.getAddress());
            }

            @Override
            public void onFinish() {
                heard.add("finish");
            }
        });
        // Discovery is expected to be running as soon as startDiscovery returns, before any
        // broadcast arrives.
        assertTrue(BluetoothUtils.isDiscovering());
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        // The repeated start broadcast is reported only once.
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // A device found after the finish broadcast is not reported, so the receiver stops
        // listening once discovery ends.
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        assertEquals(List.of("start", "00:11:22:33:44:55", "finish"), heard);
    }

    @Test
    public void stateListenerHearsBluetoothTurnOnOnce() {
        shadowOf(adapter).setEnabled(true);
        // With the adapter already on, this listener is never called, as the final list shows.
        // cancelStateListener then clears it before the next openBluetooth.
        BluetoothUtils.openBluetooth(context, isOn -> heard.add("was on " + isOn));
        BluetoothUtils.cancelStateListener();
        shadowOf(adapter).setEnabled(false);
        BluetoothUtils.openBluetooth(context, isOn -> heard.add("on " + isOn));
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Only the first STATE_ON reaches the listener, and the later STATE_OFF is not heard.
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals(List.of("on true"), heard);
    }
}
