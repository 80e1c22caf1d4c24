/*
 * Opens a USB device for raw access through the system's USB manager.
 */
package com.fendario.print.utils;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

public class UsbUtils {

    //通过UsbManager打开设备
    public static UsbDeviceConnection openDevice(Context context, UsbDevice device) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Returns null instead of throwing when the context gives no USB service.
        return manager != null ? manager.openDevice(device) : null;
    }
}
