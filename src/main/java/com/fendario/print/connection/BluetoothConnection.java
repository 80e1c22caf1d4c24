package com.fendario.print.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.fendario.print.utils.BluetoothUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implement Bluetooth communication interface, over the device's serial port
 *
 */
public class BluetoothConnection implements IConnection {
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private boolean fromCache;
    private OutputStream outputStream;
    private InputStream inputStream;

    /**
     * Shared by every instance, so connections to the same device address can reuse one socket.
     * It also serves as the monitor for all cache access.
     */
    private static final CounterManger<BluetoothSocket> MANGER = new CounterManger<>();
    private static Object lock = new Object();

    /**
     * @param fromCache When you need to maintain a long connection, set it to true.
     */
    public BluetoothConnection(BluetoothDevice device, boolean fromCache) {
        this.device = device;
        this.fromCache = fromCache;
    }

    /**
     * @throws RuntimeException when the socket cannot be opened
     */
    @Override
    public boolean connect() {
        synchronized (MANGER) {
            Counter<BluetoothSocket> counter = MANGER.getAndCreate(device.getAddress());
            socket = counter.getObject();
            try {
                if (fromCache && socket != null && socket.isConnected()) {
                    MANGER.add(device.getAddress());
                } else {
                    socket = device.createRfcommSocketToServiceRecord(BluetoothUtils.uuid);
                    socket.connect();
                    // Only a cached connection is shared; any other one keeps its socket to itself.
                    if (fromCache) counter.setObject(socket);
                }
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                return true;
            } catch (IOException e) {
                socket = null;
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void disconnect() {
        if (socket != null) {
            if (fromCache) {
                synchronized (MANGER) {
                    MANGER.minus(device.getAddress());
                }
            } else {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        socket = null;
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    @Override
    public Object getLock() {
        return lock;
    }

    @Override
    public int send(byte[] data, int off, int len) {
        if (socket != null) {
            try {
                outputStream.write(data, off, len);
                outputStream.flush();
                return len;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public int read(byte[] buff, int off, int len) {
        if (socket != null) {
            try {
                return inputStream.read(buff, off, len);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }
}
