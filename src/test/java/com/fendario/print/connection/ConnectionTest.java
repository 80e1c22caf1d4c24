/*
 * Exercises the three printer links end to end. Wi-Fi connections run against LocalPrinter, a USB
 * connection against a Robolectric-shadowed device with bulk endpoints, and Bluetooth connections
 * against shadowed RFCOMM sockets. Each test calls connect, send, read and disconnect in that
 * order. It checks the counts that send returns, the bytes that reach the far side, and which
 * disconnect actually closes a socket that several connections share.
 */
package com.fendario.print.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;

import com.fendario.print.LocalPrinter;
import com.fendario.print.utils.BluetoothUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    @Test
    public void cachedWifiConnectionsShareOneSocketThatClosesWithTheLast() throws Exception {
        // The bytes given here are the reply the read below expects to get back from the printer.
        LocalPrinter printer = new LocalPrinter("OK".getBytes());
        // Both connect(true) calls are expected to share one socket, so the bytes from both end up
        // in a single stream, in send order.
        WifiConnection first = printer.connect(true);
        WifiConnection second = printer.connect(true);
        assertEquals(3, first.send("A1;".getBytes(), 0, 3));
        // Offset 1 and length 3 send only "B2;" out of "xB2;". Send returns the size of the slice,
        // not of the array.
        assertEquals(3, second.send("xB2;".getBytes(), 1, 3));
        second.flush();
        byte[] status = new byte[2];
        assertEquals(2, first.read(status, 0, 2));
        assertEquals("OK", new String(status));

        // Closing the first connection must not close the shared socket. That connection then
        // reports disconnected and its send returns -1, while the second one keeps sending.
        first.disconnect();
        assertFalse(first.isConnected());
        assertEquals(-1, first.send("lost".getBytes(), 0, 4));
        assertEquals(3, second.send("C3;".getBytes(), 0, 3));
        second.disconnect();
        // "lost" is absent, and the three slices arrive in order, so one socket carried them all.
        assertEquals("A1;B2;C3;", new String(printer.received()));

        // Binding port 0 takes a free port from the system, and closing it at the end of the try
        // leaves a port that should refuse connections.
        int closedPort;
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        // A refused port and a name that cannot resolve (.invalid is a reserved top-level domain)
        // must both make connect return false rather than throw.
        assertFalse(new WifiConnection("127.0.0.1", closedPort, 500).connect());
        assertFalse(new WifiConnection("printer.invalid", 9100, 500).connect());
    }

    @Test
    public void aConnectionOutsideTheCacheLeavesTheCachedSocketAlone() throws Exception {
        LocalPrinter printer = new LocalPrinter();
        WifiConnection cached = printer.connect(true);
        // A connection made with false opens and closes its own socket, so disconnecting it leaves
        // the cached connection able to send.
        printer.connect(false).disconnect();
        assertEquals(3, cached.send("A1;".getBytes(), 0, 3));
        cached.disconnect();
        assertEquals("A1;", new String(printer.received()));
    }

    @Test
    public void usbConnectionSendsEveryChunkToTheBulkOutEndpoint() throws Exception {
        // Endpoint address 0x81 has the direction bit set, so it is bulk IN. 0x01 is the bulk OUT
        // endpoint that the data is expected on.
        UsbInterface printerInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printerInterface.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new Parcelable[] {printerInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "maker",
                "label printer", "1.0", new UsbConfiguration[] {configuration}, "serial", false, false, false,
                false, false).build(new IUsbSerialReader.Default());
        Context context = RuntimeEnvironment.getApplication();
        // Registers the device with the shadow UsbManager with permission granted, so that connect
        // can open it.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);

        UsbConnection connection = new UsbConnection(context, device);
        // Before connect, send returns -1 instead of throwing.
        assertEquals(-1, connection.send(new byte[1], 0, 1));
        assertTrue(connection.connect());
        // getLock is expected to return the open UsbDeviceConnection, whose shadow exposes what
        // bulkTransfer writes as one stream.
        InputStream outgoing = shadowOf((UsbDeviceConnection) connection.getLock()).getOutgoingDataStream();
        byte[][] received = new byte[1][];
        // Another thread drains the stream while send writes. readNBytes blocks until it has all
        // 39999 bytes or the stream ends.
        Thread reader = new Thread(() -> {
            try {
                received[0] = outgoing.readNBytes(39999);
            } catch (IOException ignored) {
            }
        });
        reader.start();
        byte[] data = new byte[40000];
        // Values cycle every 251 bytes, a length that no power-of-two chunk size divides. A
        // dropped, repeated or reordered chunk therefore changes the bytes compared.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 251);
        // Offset 1 skips the first byte, and send must report all 39999 bytes that remain.
        assertEquals(data.length - 1, connection.send(data, 1, data.length - 1));
        // The join timeout stops a stalled transfer from hanging the test. In that case
        // received[0] stays null and the comparison fails.
        reader.join(5000);
        assertArrayEquals(Arrays.copyOfRange(data, 1, data.length), received[0]);
        connection.disconnect();
        assertFalse(connection.isConnected());
    }

    @Test
    public void bluetoothConnectionTalksToTheSerialPort() throws Exception {
        // The connection is expected to use the socket this device returns for
        // BluetoothUtils.uuid. Its shadow shows what was sent and feeds what is read.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:01");
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothUtils.uuid);
        BluetoothConnection connection = new BluetoothConnection(device, false);
        assertTrue(connection.connect());
        assertEquals(6, connection.send("^XA^XZ".getBytes(), 0, 6));
        byte[] sent = new byte[6];
        assertEquals(6, shadowOf(socket).getOutputStreamSink().read(sent));
        assertEquals("^XA^XZ", new String(sent));
        // Plays the printer's reply into the input side of the socket.
        shadowOf(socket).getInputStreamFeeder().write("OK".getBytes());
        byte[] status = new byte[2];
        assertEquals(2, connection.read(status, 0, 2));
        assertEquals("OK", new String(status));
        connection.disconnect();
        // A connection made with false closes its socket on disconnect.
        assertFalse(socket.isConnected());
    }

    @Test
    public void cachedBluetoothConnectionsShareTheSocketAndAFailedConnectThrows() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:02");
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothUtils.uuid);
        BluetoothConnection first = new BluetoothConnection(device, true);
        BluetoothConnection second = new BluetoothConnection(device, true);
        assertTrue(first.connect() && second.connect());
        // With two cached users, the first disconnect leaves the socket open and only the last one
        // closes it.
        first.disconnect();
        assertTrue(socket.isConnected() && second.isConnected());
        second.disconnect();
        assertFalse(socket.isConnected());

        // Once the shared socket is closed, connect on a new cached connection throws a
        // RuntimeException instead of returning false.
        assertThrows(RuntimeException.class, new BluetoothConnection(device, true)::connect);
    }
}
