package com.fendario.print;

import android.graphics.Bitmap;

import com.fendario.print.connection.IConnection;
import com.fendario.print.utils.BitmapUtils;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * ZPL implementation.
 */
public final class ZPL extends BasePrint{
    /**
     * Tag for this class; no method logs with it.
     */
    private static final String TAG = "ZPL";
    public ZPL(IConnection connection) {
        super(connection);
    }

    /**
     * set start of label format
     * @return true if successful；false failed
     */
    public boolean setLabelStart(){
        // Opens a label format; every command up to setLabelEnd belongs to the same label.
        return sendEqual("^XA".getBytes(charset));
    }

    /**
     * set end of label format
     * @return true if successful；false failed
     */
    public boolean setLabelEnd(){
        // Closes the label format opened by setLabelStart, and the printer then prints the label.
        return sendEqual("^XZ".getBytes(charset));
    }


    /**
     * Set direction and Print QRcode
     * @param horizontal The x-axis position of the barcode,value：0~32000.
     * @param vertical The y-axis position of the barcode,value：0~32000.
     * @param direction The rotation of the barcode，value：0~3
     * @param QRsize The magnification factor of the symbol character，value： 1~10
     * @param correct Defines the error correction level of the QR Code,value：'H','Q','M' or 'L'
     * @param content The data of QRcode.
     * @return true if successful；false failed
     */
    public boolean printQRCode(int horizontal,int vertical,int direction,int QRsize,char correct,String content){
        // Any direction other than 1, 2 or 3 maps to "N" (no rotation), so out-of-range values are
        // accepted rather than rejected.
        String dir;
        switch (direction){
            case 1:
                dir = "R";
                break;
            case 2:
                dir = "I";
                break;
            case 3:
                dir = "B";
                break;
            default:
                dir = "N";
        }
        // All range checks return false before anything is sent, so a rejected call leaves nothing
        // half-written on the printer.
        if(horizontal<0||horizontal>32000||vertical<0||vertical>32000) return false;
        if(correct!='H'&&correct!='Q'&&correct!='M'&&correct!='L') return false;
        if(QRsize>10||QRsize<1) return false;
        // ^FH\ turns on hex escapes, so '\', '^' and '~' in the content are sent as \5C, \5E and
        // \7E and cannot be read as escapes or command prefixes. The data begins with the error
        // level and "A,", e.g. 'M' and "abc" give "MA,abc". A null content throws
        // NullPointerException.
        return sendEqual("^LH0,0^FO"+ horizontal +","+ vertical +",0^BQ"+dir+",2,"+ QRsize +",L^FH\\^FD"+ correct+"A,"+escapeFieldData(content)+"^FS");}

    /**
     * Field data to follow ^FH\^FD: '\', '^' and '~' become \5C, \5E and \7E.
     */
    private static String escapeFieldData(String txt){
        return txt.replace("\\","\\5C").replace("^","\\5E").replace("~","\\7E");
    }

    /**
     * Print QR code
     * @param horizontal The x-axis position of the barcode,value：0~32000.
     * @param vertical The y-axis position of the barcode,value：0~32000.
     * @param QRsize The magnification factor of the symbol character,value： 1~10
     * @param correct Defines the error correction level of the QR Code,value：'H','Q','M' or 'L'
     * @param content The data of QRcode.
     * @return true if successful；false failed
     */
    public boolean printQRCode(int horizontal,int vertical,int QRsize,char correct,String content){
        // Same as the six-argument form with direction 0 (no rotation).
        return printQRCode(horizontal,vertical,0,QRsize,correct,content);
    }

    /**
     * Set the width of label
     * @param labelWidth the width of label
     * @return true if successful；false failed
     */
    public boolean setLabelWidth(int labelWidth){
        // Sent unchecked; no range is enforced on the width.
        return sendEqual("^PW"+labelWidth);
    }

    /**
     * Set the length of label
     * @param len the length of label,value 1~4466
     * @return true if successful；false failed
     */
    public boolean setLabelLength(int len){
        // Lengths outside 1..4466 are rejected. printBitmap relies on this too, so a bitmap taller
        // than 4466 fails at this step.
        if(len>4466||len<1) return false;
        return sendEqual("^LL"+len);
    }

    /**
     * Print text
     * @param horizontal The x-axis position of the text:0~32000.
     * @param vertical The y-axis position of the text:0~32000.
     * @param height Scaling factor from 1 to 10 of the font height, multiplying the basic font size by the scale factor.
     * @param width Scaling factor from 1 to 10 of the font width, multiplying the basic font size by the scale factor.
     * @param txt Text to be printed.
     * @return true if successful；false failed
     */
    public boolean printText(int horizontal,int vertical,double height,double width,String txt){
        // Coordinates are checked before the scale factors; either failure returns false without
        // sending.
        if(horizontal<0||horizontal>32000||vertical<0||vertical>32000) return false;
        String x= String.valueOf(horizontal);
        String y=String.valueOf(vertical);
        if(height>10||height<1||width>10||width<1) return false;
        // Both factors go through calculateFontSize, so 1 gives 12 dots and 2 gives 36 dots. The
        // text is sent with hex escapes, as in printQRCode, so a '^' or '~' in txt stays text.
        return sendEqual("^LH0,0^MMT^A@,30,100,E:SIMSUN.FNT^CWL,E:SIMSUN.FNT^SEE:GB18030.DAT^CI26^FO"+x+","+y+",0^AL,"+calculateFontSize(height)+","+calculateFontSize(width)+"^FH\\^FD"+escapeFieldData(txt)+"^FS");
    }

    /**
     * Print text with the scalable font
     * @param horizontal The x-axis position of the text:0~32000.
     * @param vertical The y-axis position of the text:0~32000.
     * @param height font height,value：10~3200
     * @param width font width,value：10~3200
     * @param txt Text to be printed.
     * @return true if successful；false failed
     */
    public boolean printTextTTF(int horizontal,int vertical,int height,int width,String txt){
        // Rejects coordinates outside 0..32000 and font sizes outside 10..3200, all before
        // sending.
        if(horizontal<0||horizontal>32000||vertical<0||vertical>32000||height<10||height>3200||width<10||width>3200) return false;
        // The field origin is moved down by height/12 using integer division, e.g. height 120 adds
        // 10 dots. Heights 10 and 11 add nothing.
        return sendEqual("^LH0,0^MMT^FO"+horizontal+","+(vertical+height/12)+",0^A0,"+height+","+width+"^FH\\^FD"+escapeFieldData(txt)+"^FS");
    }


    /**Set darkness of the medium
     * @param darkness Specifies the darkness of the medium.
     * @return true if successful；false failed
     */
    public boolean setMediumDarkness(int darkness){
        // Sent unchecked; no range is enforced here.
        return sendEqual("^MD"+darkness);
    }

    /**
     * Set darkness
     * @param darkness Specifies the darkness.
     * @return true if successful；false failed
     */
    public boolean setDarkness(int darkness){
        // Sent unchecked. This is the tilde form, so it is not tied to a ^XA..^XZ format.
        return sendEqual("~SD"+darkness);
    }


    /**
     * Print Bitmap
     * @param x The x pos
     * @param y The y pos
     * @param bitmap bitmap
     * @param isTrimBlank whether to trim the blank rows of the bitmap
     * @return true if successful；false failed
     */
    public boolean printBitmap(int x, int y, Bitmap bitmap,boolean isTrimBlank) {
        // The graphic is stored under this name and then recalled by ^XG under xObj. The two names
        // must stay equal.
        String dObj = "R:LOGO.GRF";
        String xObj = "R:LOGO.GRF";
        // Bytes per row are the width rounded up to whole bytes, e.g. 100 pixels gives 13 bytes.
        int mWidtbyte = bitmap.getWidth() % 8 > 0
                ? (bitmap.getWidth() / 8 + 1) : (bitmap.getWidth() / 8);
        // With trimming, only the rows returned by trimBitmap are encoded. The label width and
        // length further down still come from the full bitmap size.
        int height=isTrimBlank?BitmapUtils.trimBitmap(bitmap):bitmap.getHeight();
        int mDataLen = mWidtbyte * height;
        // Twice the raw size, because every calculateByte result is stored as a two-byte hex pair.
        // Any other width per put would overflow this buffer.
        ByteBuffer mDataBuffer=ByteBuffer.allocate(mDataLen*2);
        // ~DG header: total raw byte count, then bytes per row, e.g. 13 × 50 rows gives
        // "~DGR:LOGO.GRF,650,13,".
        String dObj2 = "~DG" + dObj + "," + mDataLen + ","
                + mWidtbyte + ",";

        BitmapUtils.Threshold mThre=new BitmapUtils.Threshold(bitmap,mGray,dotByteCount);
        for (int i = 0; i < height; i++) {// Iterate over height
            for (int j = 0; j < mWidtbyte; j++) {//Iterate over bytes
                // j*8 is the first pixel column covered by byte j.
                mDataBuffer.put(BitmapUtils.byteToHexArrays(mThre.calculateByte(bitmap, j*8, i)));
            }
        }
        // The graphic is downloaded before ^XA so that ^XG inside the format can recall it. The &&
        // chain stops at the first failed send, and x and y are not range-checked.
        return sendEqual(dObj2)&&sendEqual(mDataBuffer.array())&&setLabelStart()&&setLabelWidth(bitmap.getWidth())&&setLabelLength(bitmap.getHeight())&&sendEqual("^FO"
                + x
                + ","
                + y
                + "^XG"
                + xObj
                + ",1,1^FS^PQ1,0,1,Y")&&setLabelEnd();
    }


    /**
     * Print Bitmap with Bayer dithering
     * @param x The x pos
     * @param y The y pos
     * @param bitmap bitmap
     * @param isTrimBlank whether to trim the blank rows of the bitmap
     * @return true if successful；false failed
     */
    public boolean printBitmapBayer(int x, int y, Bitmap bitmap, boolean isTrimBlank) {
        // Must match xObj, because the stored graphic is recalled by this name.
        String dObj = "R:LOGO.GRF";
        String xObj = "R:LOGO.GRF";
        // Bytes per row are the width rounded up to whole bytes, e.g. 100 pixels gives 13 bytes.
        int mWidtbyte = bitmap.getWidth() % 8 > 0
                ? (bitmap.getWidth() / 8 + 1) : (bitmap.getWidth() / 8);
        int height=isTrimBlank?BitmapUtils.trimBitmap(bitmap):bitmap.getHeight();
        int mDataLen = mWidtbyte * height;
        // Sized for two hex characters per raw byte, matching the header count mDataLen.
        ByteBuffer mDataBuffer=ByteBuffer.allocate(mDataLen*2);
        String dObj2 = "~DG" + dObj + "," + mDataLen + ","
                + mWidtbyte + ",";

       // Same layout as printBitmap; only the per-byte black and white decision uses Bayer
       // dithering instead of a threshold.
       BitmapUtils.Bayer mBayer=new BitmapUtils.Bayer();
        for (int i = 0; i < height; i++) {// Iterate over height
            for (int j = 0; j < mWidtbyte; j++) {//Iterate over bytes
                mDataBuffer.put(BitmapUtils.byteToHexArrays(mBayer.calculateByteBayer(bitmap, j*8, i)));
            }
        }
        // Sent in the same order as printBitmap: download, then a format that recalls the graphic.
        // Any failed step stops the chain and returns false.
        return sendEqual(dObj2)&&sendEqual(mDataBuffer.array())&&setLabelStart()&&setLabelWidth(bitmap.getWidth())&&setLabelLength(bitmap.getHeight())&&sendEqual("^FO"
                + x
                + ","
                + y
                + "^XG"
                + xObj
                + ",1,1^FS^PQ1,0,1,Y")&&setLabelEnd();
    }


    /**
     * Print quantity of label
     * @param total Total number of labels.
     * @param group Number of labels per group.
     * @param pause When true the last flag is sent as "N", otherwise as "Y".
     * @return  true if successful；false failed
     */
    public boolean printQuantity(int total,int group,boolean pause){
        // Only the last flag differs: pause sends N, otherwise Y. Total and group are not
        // range-checked.
        if(pause) return sendEqual("^PQ"+total+","+group+",1,N");
        else return sendEqual("^PQ"+total+","+group+",1,Y");
    }

    /**
     * cut
     * @return true if successful；false failed
     */
    public boolean cut(){
        // A print quantity of one label with the last flag Y.
        return printQuantity(1,1,false);
    }
    /**
     * Print horizontal line.
     * @param horizontalPos  the x-axis position of the bar, the range is 0~32000.
     * @param verticalPos   the y-axis position of the bar, the range is 0~32000.
     * @param length   length of the line, the range is 1~32000
     * @param thick   thickness of the line, the range is 1~32000
     * @return true if successful；false failed
     */
    public boolean printHLine(int horizontalPos,int verticalPos,int length,int thick){
        if(horizontalPos<0||horizontalPos>32000||verticalPos<0||verticalPos>32000||length<1||length>32000||thick<1||thick>32000) return false;
        // ^GB with height 0 and the length as width draws a horizontal bar of the given thickness.
        return sendEqual("^FO"+horizontalPos+","+verticalPos+"^GB"+length+",0,"+thick+"^FS");
    }

    /**
     * Print vertical line.
     * @param horizontalPos  the x-axis position of the bar, the range is 0~32000.
     * @param verticalPos   the y-axis position of the bar, the range is 0~32000.
     * @param length   length of the line, the range is 1~32000
     * @param thick   thickness of the line, the range is 1~32000
     * @return true if successful；false failed
     */
    public boolean printVLine(int horizontalPos,int verticalPos,int length,int thick){
        if(horizontalPos<0||horizontalPos>32000||verticalPos<0||verticalPos>32000||length<1||length>32000||thick<1||thick>32000) return false;
        // ^GB with width 0 and the length as height draws a vertical bar.
        return sendEqual("^FO"+horizontalPos+","+verticalPos+"^GB0,"+length+","+thick+"^FS");
    }

    /**
     * Set the field direction.
     * @param direction The rotation，value：0~3
     * @return true if successful；false failed
     */
    public boolean setDirection(int direction){
        // Any value other than 1, 2 or 3 falls back to ^FWN, matching printQRCode.
        String dir;
        switch (direction){
            case 1:
                dir = "^FWR";
                break;
            case 2:
                dir = "^FWI";
                break;
            case 3:
                dir = "^FWB";
                break;
            default:
                dir = "^FWN";
        }
       return sendEqual(dir);
    }

    /**
     * Set the barcode defaults with a bar height of 10
     * @param narrowBarWidth Width of the narrow bar.
     * @param wideToNarrowRatio Wide to narrow bar width ratio.
     * @return  true if successful；false failed
     */
    public boolean setBarcodeDefaults(int narrowBarWidth,double wideToNarrowRatio){
        // Bar height is fixed at 10 dots.
        return printCode128Setting(narrowBarWidth,wideToNarrowRatio,10);
    }

    /**
     * Setting code128
     * @param narrowBarWidth Width of the narrow bar.
     * @param wideToNarrowRatio Wide to narrow bar width ratio.
     * @param barHeight Height of the bar code. Specify the height in dots.
     * @return  true if successful；false failed
     */
    public boolean printCode128Setting(int narrowBarWidth,double wideToNarrowRatio,int barHeight){
        // Always one decimal place and no leading zero, e.g. 3 gives "3.0" and 0.5 gives ".5".
        DecimalFormat df=new DecimalFormat("#.0",DecimalFormatSymbols.getInstance(Locale.ROOT));
        return sendEqual("^BY"+narrowBarWidth+","+df.format(wideToNarrowRatio)+","+barHeight);
    }

    /**
     * Print Bar code128
     * @param horizontalPos The x-axis position of the barcode,value：0~32000.
     * @param verticalPos The y-axis position of the barcode,value：0~32000.
     * @param barCodeHeight Height of the bar code in dots,value：1~32000.
     * @param heightHumanRead Scaling factor from 0 to 9 of the human readable font height.
     * @param widthHumanRead Scaling factor from 0 to 10 of the human readable font width.
     * @param flagHumanRead Whether to print the human readable line.
     * @param posHumanRead Position flag of the human readable line, sent as "Y" when true.
     * @param txt The content of the bar code.
     * @return  true if successful；false failed
     */
    public boolean printCode128(int horizontalPos, int verticalPos, int barCodeHeight,int heightHumanRead,int widthHumanRead,boolean flagHumanRead,boolean posHumanRead,String txt){
        if(horizontalPos<0||horizontalPos>32000||verticalPos<0||verticalPos>32000) return false;
        String x=String.valueOf(horizontalPos);
        String y=String.valueOf(verticalPos);
        // The height scale is limited to 0..9 and the width scale to 0..10.
        if(heightHumanRead<0||heightHumanRead>=10||widthHumanRead<0||widthHumanRead>10) return false;
        // calculateFontSize(0) is -12. Those strings are only used when both scales are above 0.
        String fontHeight=String.valueOf(calculateFontSize(heightHumanRead));
        String fontWidth=String.valueOf(calculateFontSize(widthHumanRead));
        if(barCodeHeight<1||barCodeHeight>32000) return false;
        String barHeight=String.valueOf(barCodeHeight);
        String humanReadFlag=flagHumanRead?"Y":"N";
        String humanReadPos=posHumanRead?"Y":"N";
        String zplWithoutFont="^LH0,0^MMT^FO"+x+","+y+"^BC,"+barHeight+","+humanReadFlag+","+humanReadPos+",A^FH\\^FD"+escapeFieldData(txt)+"^FS";
        // The ^A0 font command is added only when the human-readable line is on and both scales
        // are positive. Otherwise the printer's current font is used.
        String zpl=!flagHumanRead||heightHumanRead<=0||widthHumanRead<=0?zplWithoutFont:"^LH0,0^MMT^FO"+x+","+y+"^A0,"+fontHeight+","+fontWidth+"^BC,"+barHeight+","+humanReadFlag+","+humanReadPos+",A^FH\\^FD"+escapeFieldData(txt)+"^FS";
        return sendEqual(zpl);
    }

    /**
     * No range checks are made here. A null barCodeHeight is sent as the text "null". Mode D is
     * used instead of A.
     */
    public boolean printCode128(int horizontalPos, int verticalPos, Integer barCodeHeight,boolean humanRead,boolean posHumanRead,String txt){
        String x=String.valueOf(horizontalPos);
        String y=String.valueOf(verticalPos);
        String humanReadFlag=humanRead?"Y":"N";
        String humanReadPos=posHumanRead?"Y":"N";
        return sendEqual("^LH0,0^MMT^FO"+x+","+y+"^BC,"+barCodeHeight+","+humanReadFlag+","+humanReadPos+",N,D^FH\\^FD"+escapeFieldData(txt)+"^FS");
    }


    /**
     * Field block
     *
     * @param width          of a TEXT field in dots.
     * @param maxLine       maximum number of lines in a text block.
     * @param lineSpacing    lines (in dots) added or subtracted between each line of a text block.
     * @param alignment       text alignment
     * @return true if successful；false failed
     */
    public boolean setFieldBlock(int width, int maxLine, int lineSpacing,int alignment) {

        // Any alignment other than 1, 2 or 3 gives left ("L").
        String just;
        switch (alignment) {
            case 1:
                just = "C";
                break;
            case 2:
                just = "R";
                break;
            case 3:
                just = "J";
                break;
            default:
                just = "L";
                break;
        }

        // Width must be 1..4466 and the maximum line count 1..9999. The alignment mapping above
        // never rejects a value.
        if (width > 4466 || width < 1 || maxLine < 1 || maxLine > 9999) return false;

        if (lineSpacing < 0 || lineSpacing > 9999) return false;

        return sendEqual("^FB" + width + "," + maxLine + "," + lineSpacing + "," + just + ",0");
    }

    /**
     * Linear mapping 12 + (s - 1) × 24, truncated toward zero, e.g. 1 gives 12, 1.5 gives 24, 10
     * gives 228, and 0 gives -12.
     */
    public int calculateFontSize(double disPlayedFontSize) {

        final int defaultFontSize = 12;
        final int amount = 24;

        return (int) (defaultFontSize + (disPlayedFontSize - 1) * amount);
    }


}
