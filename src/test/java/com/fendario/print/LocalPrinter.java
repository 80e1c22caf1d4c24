package com.fendario.print;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.fendario.print.connection.WifiConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A Wi-Fi printer on 127.0.0.1 for the tests: it answers the first connection with its status bytes
 * and keeps all that connection sends until the client closes it.
 */
public final class LocalPrinter {
    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final Thread reader;

    public LocalPrinter(byte... status) throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        reader = new Thread(() -> {
            try (ServerSocket listening = server; Socket socket = listening.accept()) {
                socket.getOutputStream().write(status);
                socket.getInputStream().transferTo(received);
            } catch (IOException ignored) {
            }
        });
        reader.start();
    }

    public WifiConnection connect(boolean fromCache) {
        WifiConnection connection = new WifiConnection("127.0.0.1", server.getLocalPort(), 2000, fromCache);
        assertTrue(connection.connect());
        return connection;
    }

    /** What arrived, once the client's socket has closed; fails while it stays open. */
    public byte[] received() throws InterruptedException {
        reader.join(5000);
        assertFalse("the printer's socket is still open", reader.isAlive());
        return received.toByteArray();
    }

    /** "1B 40" as bytes; a quoted part stands for its ASCII text. */
    public static byte[] bytes(String spec) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String[] parts = spec.split("\"", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i % 2 == 1) {
                out.writeBytes(parts[i].getBytes());
            } else {
                for (String hex : parts[i].trim().split("\\s+")) {
                    if (!hex.isEmpty()) out.write(Integer.parseInt(hex, 16));
                }
            }
        }
        return out.toByteArray();
    }

    /** A white bitmap whose first rows are painted in color. */
    public static Bitmap bitmap(int width, int height, int color, int rows) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < width; x++) bitmap.setPixel(x, y, color);
        }
        return bitmap;
    }
}
