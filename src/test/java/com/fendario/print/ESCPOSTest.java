/*
 * Checks the bytes that ESCPOS writes for each command by sending them over a WifiConnection to
 * LocalPrinter, a loopback server that records one whole connection. Every test disconnects before
 * calling printer.received(), since that waits for the socket to close and fails while it stays
 * open. Calls with out-of-range values must return false. The expected bytes contain nothing from
 * those calls, which shows that a refused command sends nothing.
 */
package com.fendario.print;

import static com.fendario.print.LocalPrinter.bitmap;
import static com.fendario.print.LocalPrinter.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.fendario.print.connection.WifiConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ESCPOSTest {

    @Test
    public void textAndLayoutCommandsArriveAsESCPOS() throws Exception {
        LocalPrinter printer = new LocalPrinter();
        WifiConnection connection = printer.connect(false);
        ESCPOS pos = new ESCPOS(connection);
        // The calls are joined with &&, so the first one that returns false stops the chain and
        // fails the assertion.
        assertTrue(pos.initializePrinter() && pos.setLeftMargin(300) && pos.setJustification(1)
                && pos.setMotionUnit(180, 180) && pos.setLineSpacing(30) && pos.setToDefaultLineSpacing()
                && pos.setSpacing(2) && pos.setCharacterFont(1) && pos.setEmphasizedMode(true)
                && pos.setCharacterSize(1, 2) && pos.setUnderlineMode(2) && pos.setDoubleStrike(false)
                && pos.setSmoothingMode(true) && pos.setWhiteBlackReverse(true) && pos.setKanjiMode()
                && pos.setKanjiPrintMode(true, false, true) && pos.setKanjiUnderLine(1)
                && pos.setKanjiSpacing(1, 2) && pos.setKanjiQuadrupleSize(true) && pos.cancelKnajiMode()
                && pos.setAbsolutePosition(260) && pos.setRelativePosition(-2)
                && pos.printText("Bin 7", 16, 300) && pos.printLineFeed() && pos.printCarriageReturn()
                && pos.printFeedLines(2));
        // Each of these values is outside what the method accepts, so it returns false and adds
        // nothing to what the printer receives.
        assertFalse(pos.setLeftMargin(65536));
        assertFalse(pos.setCharacterSize(8, 0));
        assertFalse(pos.setRelativePosition(0x8000));
        assertFalse(pos.printFeedLines(256));
        assertFalse(pos.setJustification(3));
        assertFalse(pos.printFeed(-1));
        connection.disconnect();
        // bytes() reads hex pairs and takes quoted parts as ASCII text; the order must match the
        // calls above exactly.
        assertArrayEquals(bytes("1B 40 1D 4C 2C 01 1B 61 31 1D 50 B4 B4 1B 33 1E 1B 32 1B 20 02 1B 4D 31"
                + " 1B 45 01 1D 21 12 1B 2D 32 1B 47 00 1D 62 01 1D 42 01 1C 26 1C 21 84 1C 2D 31 1C 53 01 02"
                + " 1C 57 01 1C 2E 1B 24 04 01 1B 5C FE FF 1B 4A FF 1B 4A 2D 1B 24 10 00 \"Bin 7\" 0A 0D 1B 64 02"),
                printer.received());
    }

    @Test
    public void barcodeAndQRCodeCommands() throws Exception {
        LocalPrinter printer = new LocalPrinter();
        WifiConnection connection = printer.connect(false);
        ESCPOS pos = new ESCPOS(connection);
        assertTrue(pos.printCode128Setting(80, 3, 2, 0) && pos.printCode128(1, "BIN-7") && pos.printCode128(7, "R3")
                && pos.printQRCodeSetting(2, 6, 1) && pos.printQRCode("BIN-7"));
        // An empty QR text and a Code 128 text of 254 characters are both refused.
        assertFalse(pos.printQRCode(""));
        assertFalse(pos.printCode128(0, new String(new char[254]).replace('\0', '7')));
        connection.disconnect();
        assertArrayEquals(bytes("1D 68 50 1D 77 03 1D 48 32 1D 66 30 1D 6B 49 07 7B 42 \"BIN-7\""
                + " 1D 6B 49 04 7B 42 \"R3\" 1D 28 6B 04 00 31 41 32 00 1D 28 6B 03 00 31 43 06 1D 28 6B 03 00 31 45 31"
                + " 1D 28 6B 08 00 31 50 30 \"BIN-7\" 1D 28 6B 03 00 31 51 30"), printer.received());
    }

    @Test
    public void bitmapsAndLinesAreSentAsRasterBands() throws Exception {
        LocalPrinter printer = new LocalPrinter();
        WifiConnection connection = printer.connect(false);
        ESCPOS pos = new ESCPOS(connection);
        // The image is 10 dots wide, so each row takes two bytes; only its two painted rows go
        // out, giving the four data bytes in the expected output.
        assertTrue(pos.printBitmap(bitmap(10, 3, 0xFF000000, 2), 16, 0, true));
        assertTrue(pos.printBitmapBayer(bitmap(10, 5, 0xFF808080, 5), 0, 300, false));
        assertTrue(pos.printHorizontalLine(20, 2, 8, 0));
        assertFalse(pos.printHorizontalLine(-1, 2, 8, 0));
        // An RGB_565 copy of the same image is refused.
        assertFalse(pos.printBitmap(bitmap(10, 3, 0xFF000000, 2).copy(Bitmap.Config.RGB_565, false), 0, 0, false));
        Bitmap scaled = pos.setImgSize(bitmap(10, 3, 0xFF000000, 2), 20, 6);
        assertEquals(20, scaled.getWidth());
        assertEquals(6, scaled.getHeight());
        connection.disconnect();
        byte[] sent = printer.received();

        // Dithering places the dots in a way this test does not fix, so the grey image's data
        // bytes are copied from what was sent and checked only by count below.
        byte[] bayerHeader = bytes("1B 4A FF 1B 4A 2D 1B 33 00 1B 24 00 00 1D 76 30 00 02 00 05 00");
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.writeBytes(bytes("1B 4A 00 1B 33 00 1B 24 10 00 1D 76 30 00 02 00 02 00 FF C0 FF C0 1B 32 1B 4A 00"));
        expected.writeBytes(bayerHeader);
        // The grey image is 10 dots by 5 rows: two bytes a row times five rows gives the 10 bytes
        // copied here.
        int bayerData = expected.size();
        expected.writeBytes(Arrays.copyOfRange(sent, bayerData, bayerData + 10));
        expected.writeBytes(bytes("1B 32 1B 4A 00 1B 4A 00 1B 24 08 00 1D 76 30 00 03 00 02 00 FF FF F0 FF FF F0"));
        assertArrayEquals(expected.toByteArray(), sent);
        int dots = 0;
        for (int i = bayerData; i < bayerData + 10; i++) dots += Integer.bitCount(sent[i] & 0xFF);
        // 20 of the 50 grey pixels must come out as dots.
        assertEquals(20, dots);
    }

    @Test
    public void basePrintSendsAndReadsRawBytesWithItsSettings() throws Exception {
        LocalPrinter printer = new LocalPrinter((byte) 0x12, (byte) 0x34);
        WifiConnection connection = printer.connect(false);
        ESCPOS pos = new ESCPOS(connection);
        byte[] status = new byte[2];
        // LocalPrinter writes its status bytes as soon as it accepts the connection, so read gets
        // both.
        assertEquals(2, pos.read(status, 2));
        assertArrayEquals(bytes("12 34"), status);
        // sendEqual sends only the first 3 of the 4 bytes given and printData the first 2, as the
        // expected bytes show.
        assertTrue(pos.sendEqual(bytes("10 04 01 FF"), 3) && pos.printData(bytes("1B 40"), 2));
        // With ISO-8859-1 set, the é below is sent as one byte.
        pos.setCharset(StandardCharsets.ISO_8859_1);
        assertTrue(pos.printText("é"));
        Bitmap grey = bitmap(8, 1, 0xFF808080, 1);
        // Under the default threshold the grey row prints as 8 dots; after
        // setBitmapGrayThreshold(100) the same row prints none.
        assertTrue(pos.printBitmap(grey, 0, 0, false));
        pos.setBitmapGrayThreshold(100);
        assertTrue(pos.printBitmap(grey, 0, 0, false));
        Bitmap wide = bitmap(600, 1, 0xFF000000, 1);
        // A 600-dot row arrives as 72 bytes (576 dots) by default, and as all 75 bytes (600 dots)
        // once the paper width is set to 4 inches.
        assertTrue(pos.printBitmap(wide, 0, 0, false));
        pos.setPaperWidthInInch(4);
        assertTrue(pos.printBitmap(wide, 0, 0, false));
        connection.disconnect();

        // These are the bytes sent before and after each bitmap's data.
        String start = "1B 4A 00 1B 33 00 1B 24 00 00 1D 76 30 00 ";
        String end = " 1B 32 1B 4A 00 ";
        assertArrayEquals(bytes("10 04 01 1B 40 E9 " + start + "01 00 01 00 FF" + end + start + "01 00 01 00 00" + end
                + start + "48 00 01 00" + " FF".repeat(72) + end + start + "4B 00 01 00" + " FF".repeat(75) + end),
                printer.received());
    }
}
