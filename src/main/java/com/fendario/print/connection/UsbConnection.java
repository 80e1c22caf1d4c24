/*
 * Exchanges raw bytes with an Android USB device through the bulk endpoints of its first
 * interface. connect opens the device through UsbUtils, picks the bulk IN and OUT endpoints, and
 * claims the interface. send and read then call bulkTransfer on those endpoints with the shared
 * timeout. disconnect releases the interface and closes the connection. send and read return -1
 * until connect has set a connection.
 */
package com.fendario.print.connection;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.fendario.print.utils.UsbUtils;

import java.io.File;

/**
 * Implement Usb communication interface
 *
 */
public class UsbConnection implements IConnection {

    private UsbDevice device;
    private Context context;
    /**
     * Timeout in milliseconds for each bulkTransfer call; a change through setTimeout applies to
     * the next transfer.
     */
    private int timeout = 5000;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointIn = null;
    private UsbEndpoint endpointOut = null;

    /**
     * Set true only after the interface is claimed in connect, and set false again in disconnect.
     */
    private boolean isConnected=false;

  File log=new File("/storage/emulated/0/dp581.hex");

    public UsbConnection(Context context, UsbDevice device) {
        super();
        this.context = context;
        this.device = device;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public int send(byte[] data, int off, int len) {

        if (connection != null) {
            int buffOffset = 0;
            int v = 0;

            // Transfer in chunks of at most 16384 bytes
            while (buffOffset < len)
            {
                // Each bulkTransfer call sends at most 16384 bytes, starting at off. The loop
                // advances by the count actually transferred.
                int newLen = len - buffOffset;
                if (newLen > 16384) newLen = 16384;
                v = connection.bulkTransfer(endpointOut, data, off + buffOffset, newLen, timeout);
                if (v < 0)
                {
                    return -1;
                }
                buffOffset += v;
            }
            // The result is the total count transferred, which equals len when every chunk
            // succeeds; for example, len 40000 goes out as chunks of 16384, 16384 and 7232.
            return buffOffset;
        }
        return -1;
    }

    @Override
    public int read(byte[] buff, int off, int len) {
        if (connection != null) {
            // A single transfer with no loop, so fewer than len bytes may arrive; a negative value
            // means an error or a timeout.
            return connection.bulkTransfer(endpointIn, buff, off, len, timeout);
        }
        return -1;
    }

    @Override
    public boolean connect() {
        connection = UsbUtils.openDevice(context, device);
        if (connection != null) {
            // Only interface 0 is used. A device with no interfaces closes the opened connection
            // and throws instead of returning false.
            if (device.getInterfaceCount() > 0) {
                usbInterface = device.getInterface(0);
            } else {
                connection.close();
                throw new RuntimeException("Usb interface count == 0");
            }
            int count = usbInterface.getEndpointCount();
            for (int i = 0; i < count; i++) {
                UsbEndpoint etpt = usbInterface.getEndpoint(i);
                // Non-bulk endpoints are skipped; if two bulk endpoints share a direction, the
                // later one is kept.
                if (etpt.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    switch (etpt.getDirection()) {
                        case UsbConstants.USB_DIR_IN:
                            endpointIn = etpt;
                            break;
                        case UsbConstants.USB_DIR_OUT:
                            endpointOut = etpt;
                            break;
                    }
                }
            }
            if (endpointIn != null && endpointOut != null) {
                // Passing true as force lets Android detach any kernel driver bound to the
                // interface before claiming it.
                connection.claimInterface(usbInterface, true);
                isConnected=true;
                return true;
            } else {
                // Without both a bulk IN and a bulk OUT endpoint, the connection is closed and
                // isConnected stays false.
                connection.close();
                return false;
            }
        } else
            return false;
    }

    @Override
    public void disconnect() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            isConnected=false;
        }
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }
    @Override
    public Object getLock() {
        // Returns null until connect has assigned a connection.
        return connection;
    }

}
