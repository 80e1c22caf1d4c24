/*
 * Turns on file logging, then sends one command through BasePrint over a Wi-Fi connection to
 * LocalPrinter. It turns logging off, sends another command, and checks that the log holds only
 * the first one, as hex.
 */
package com.fendario.print.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendario.print.BasePrint;
import com.fendario.print.LocalPrinter;
import com.fendario.print.connection.WifiConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {

    @Test
    public void everySendIsLoggedAsHexUntilLoggingIsTurnedOff() throws Exception {
        File log = File.createTempFile("print", ".log");
        // Deleting the file leaves the path free, so LogUtils creates the log file itself.
        log.delete();
        LocalPrinter printer = new LocalPrinter();
        WifiConnection connection = printer.connect(false);
        BasePrint print = new BasePrint(connection);

        LogUtils.setLog(true, true, log.getPath());
        // Waits up to 2 seconds (100 × 20 ms) for something to appear in the file before sending.
        for (int i = 0; i < 100 && log.length() == 0; i++) Thread.sleep(20);
        assertTrue(print.sendEqual(LocalPrinter.bytes("1B 40 0A")));
        LogUtils.setLog(false, false, log.getPath());
        assertTrue(print.sendEqual("^XA^XZ"));
        connection.disconnect();
        printer.received();

        String logged = new String(Files.readAllBytes(log.toPath()));
        // Each byte is logged as a lower-case hex pair followed by a space, on a line ending in
        // CRLF.
        assertTrue(logged, logged.contains(" : 1b 40 0a \r\n"));
        assertTrue(logged, logged.contains("======end"));
        // Split drops trailing empty strings, so exactly three lines means the send made after
        // logging was turned off wrote nothing.
        assertEquals(logged, 3, logged.split("\r\n").length);
        log.delete();
    }
}
