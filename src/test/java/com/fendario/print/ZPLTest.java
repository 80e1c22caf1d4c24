/*
 * Checks the ZPL text that the ZPL class writes for label, text, line, barcode, QR and bitmap
 * commands, reading it back from LocalPrinter after the connection closes. One test runs under a
 * German locale to check how decimals are written and how caret and tilde in field data are
 * escaped. One test checks that refused values send nothing, and two check the size and content of
 * downloaded bitmaps.
 */
package com.fendario.print;

import static com.fendario.print.LocalPrinter.bitmap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendario.print.connection.WifiConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ZPLTest {

    @Test
    public void labelCommandsArriveAsZPL() throws Exception {
        LocalPrinter printer = new LocalPrinter();
        WifiConnection connection = printer.connect(false);
        ZPL zpl = new ZPL(connection);
        // The calls are joined with &&, so any false return fails the assertion; the expected text
        // below is their output in call order.
        assertTrue(zpl.setLabelStart() && zpl.setLabelWidth(400) && zpl.setLabelLength(300)
                && zpl.setDirection(1) && zpl.setMediumDarkness(10) && zpl.setDarkness(20)
                && zpl.setFieldBlock(300, 2, 4, 1) && zpl.printText(10, 20, 1, 2, "Bin 7")
                && zpl.printTextTTF(10, 60, 120, 60, "Route 3") && zpl.printHLine(0, 100, 400, 3)
                && zpl.printVLine(200, 0, 300, 2) && zpl.setBarcodeDefaults(2, 3)
                && zpl.printCode128(10, 120, 50, 1, 1, true, false, "BIN7")
                && zpl.printCode128(10, 200, 40, false, false, "R3")
                && zpl.printQRCode(250, 120, 1, 4, 'M', "a^b~c") && zpl.printQuantity(2, 1, true)
                && zpl.cut() && zpl.setLabelEnd());
        connection.disconnect();
        assertEquals("^XA^PW400^LL300^FWR^MD10~SD20^FB300,2,4,C,0"
                + "^LH0,0^MMT^A@,30,100,E:SIMSUN.FNT^CWL,E:SIMSUN.FNT^SEE:GB18030.DAT^CI26^FO10,20,0^AL,12,36^FH\\^FDBin 7^FS"
                + "^LH0,0^MMT^FO10,70,0^A0,120,60^FH\\^FDRoute 3^FS^FO0,100^GB400,0,3^FS^FO200,0^GB0,300,2^FS^BY2,3.0,10"
                + "^LH0,0^MMT^FO10,120^A0,12,12^BC,50,Y,N,A^FH\\^FDBIN7^FS^LH0,0^MMT^FO10,200^BC,40,N,N,N,D^FH\\^FDR3^FS"
                + "^LH0,0^FO250,120,0^BQR,2,4,L^FH\\^FDMA,a\\5Eb\\7Ec^FS^PQ2,1,1,N^PQ1,1,1,Y^XZ",
                new String(printer.received()));
    }

    @Test
    @Config(qualifiers = "de")
    public void fieldDataKeepsCaretAndTildeAsTextAndRatiosTakeAPoint() throws Exception {
        LocalPrinter printer = new LocalPrinter();
        WifiConnection connection = printer.connect(false);
        ZPL zpl = new ZPL(connection);
        assertTrue(zpl.setBarcodeDefaults(2, 2.5) && zpl.printText(0, 0, 1, 1, "5^6~7")
                && zpl.printTextTTF(0, 0, 12, 12, "x^y") && zpl.printCode128(0, 0, 40, false, false, "A~B"));
        connection.disconnect();
        // Caret and tilde in field data go out as hex escapes after ^FH\, so the printer does not
        // read them as commands.
        assertEquals("^BY2,2.5,10^LH0,0^MMT^A@,30,100,E:SIMSUN.FNT^CWL,E:SIMSUN.FNT^SEE:GB18030.DAT^CI26"
                + "^FO0,0,0^AL,12,12^FH\\^FD5\\5E6\\7E7^FS^LH0,0^MMT^FO0,1,0^A0,12,12^FH\\^FDx\\5Ey^FS"
                + "^LH0,0^MMT^FO0,0^BC,40,N,N,N,D^FH\\^FDA\\7EB^FS", new String(printer.received()));
    }

    @Test
    public void valuesOutOfRangeAreRefusedAndNothingIsSent() throws Exception {
        LocalPrinter printer = new LocalPrinter();
        WifiConnection connection = printer.connect(false);
        ZPL zpl = new ZPL(connection);
        // Each call below is out of range and returns false; the empty result shows that none of
        // them wrote anything.
        assertFalse(zpl.printText(-1, 0, 1, 1, "x"));
        assertFalse(zpl.printText(0, 0, 11, 1, "x"));
        assertFalse(zpl.printTextTTF(0, 0, 9, 20, "x"));
        assertFalse(zpl.setLabelLength(4467));
        assertFalse(zpl.printQRCode(0, 0, 4, 'X', "x"));
        assertFalse(zpl.printQRCode(0, 32001, 4, 'M', "x"));
        assertFalse(zpl.printHLine(0, 0, 0, 1));
        assertFalse(zpl.printVLine(0, 0, 1, 32001));
        assertFalse(zpl.setFieldBlock(0, 1, 0, 0));
        assertFalse(zpl.setFieldBlock(10, 1, -1, 0));
        assertFalse(zpl.printCode128(0, 0, 50, 10, 1, true, true, "x"));
        assertFalse(zpl.printCode128(0, 0, 0, 1, 1, true, true, "x"));
        connection.disconnect();
        assertEquals(0, printer.received().length);
    }

    @Test
    public void bitmapIsDownloadedAsHexThenRecalledInALabel() throws Exception {
        LocalPrinter printer = new LocalPrinter();
        WifiConnection connection = printer.connect(false);
        ZPL zpl = new ZPL(connection);
        // The same 10 by 3 image with two black rows: with false all 6 bytes are downloaded, with
        // true the white last row is dropped and 4 remain; both are recalled with the same label.
        assertTrue(zpl.printBitmap(5, 6, bitmap(10, 3, 0xFF000000, 2), false));
        assertTrue(zpl.printBitmap(5, 6, bitmap(10, 3, 0xFF000000, 2), true));
        connection.disconnect();
        String recall = "^XA^PW10^LL3^FO5,6^XGR:LOGO.GRF,1,1^FS^PQ1,0,1,Y^XZ";
        assertEquals("~DGR:LOGO.GRF,6,2,FFC0FFC00000" + recall + "~DGR:LOGO.GRF,4,2,FFC0FFC0" + recall,
                new String(printer.received()));
    }

    @Test
    public void bayerDitheringKeepsWhiteAndBlackAndDotsGreyInProportion() throws Exception {
        LocalPrinter printer = new LocalPrinter();
        WifiConnection connection = printer.connect(false);
        // rows 0-19 black, 20-39 grey, 40-44 white and trimmed away
        android.graphics.Bitmap bitmap = bitmap(40, 45, 0xFF808080, 40);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 40; x++) bitmap.setPixel(x, y, 0xFF000000);
        }
        // The 40-dot rows take 5 bytes each, and the 40 rows kept make the 200 bytes given in the
        // header; as hex text that is 400 characters, the first 200 being the black rows.
        assertTrue(new ZPL(connection).printBitmapBayer(0, 0, bitmap, true));
        connection.disconnect();
        String sent = new String(printer.received());
        String header = "~DGR:LOGO.GRF,200,5,";
        assertTrue(sent, sent.startsWith(header));
        String data = sent.substring(header.length(), header.length() + 400);
        assertTrue(data.substring(0, 200).matches("F{200}"));
        int dots = 0;
        // Counts the set bits of each grey byte, read back from its two hex digits.
        for (int i = 200; i < 400; i += 2) dots += Integer.bitCount(Integer.parseInt(data.substring(i, i + 2), 16));
        // 128 / 9.0 is above 15 of the 25 thresholds, so 10 dots in 25 of the 800 grey ones print
        assertEquals(320, dots);
    }
}
