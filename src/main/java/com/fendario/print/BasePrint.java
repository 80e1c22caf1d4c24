/*
 * Wraps a printer connection and sends raw bytes through it under the connection's lock. It
 * reports success only when the connection accepts the full requested length. Text is encoded with
 * the configured charset before sending. The paper width setting decides how many bytes make up
 * one dot line.
 */
package com.fendario.print;

import com.fendario.print.connection.IConnection;
import com.fendario.print.utils.LogUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 基类，封装了一些打印的基本属性及公共方法。
 */
public class BasePrint {
    /**
     * Used by sendEqual(String) to turn text into bytes. setCharset replaces it.
     */
    protected Charset charset = StandardCharsets.UTF_8;
    /**
     * Gray threshold for bitmaps, 195 unless setBitmapGrayThreshold changes it.
     */
    protected int mGray = 195;

    /**
     * Bytes per dot line, chosen in setPaperWidthInInch. It is volatile so other threads see the
     * new value without taking a lock.
     */
    protected volatile int dotByteCount = 72;

    protected IConnection connection;

    public BasePrint(IConnection connection) {
        this.connection = connection;
    }

    public IConnection getConnection() {
        return connection;
    }

    public int read(byte[] buff, int length) {
        // Always reads into the buffer from offset 0 and returns whatever the connection reports.
        return connection.read(buff, 0, length);
    }

    public void setPaperWidthInInch(int paperWidth) {
        // 3 inch uses 72 bytes per dot line; 4, 5 and 8 inch use 216; other widths keep the current value
        switch (paperWidth) {
            case 3:
                this.dotByteCount = 72;
                break;
            case 4:
            case 5:
            case 8:
                this.dotByteCount = 216;
                break;
            default:
                break;
        }
    }

    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    public void setBitmapGrayThreshold(int gray) {
        this.mGray = gray;
    }

    //发送等于数据长度的byte数组
    public boolean sendEqual(byte[] data, int len) {
        // Holding the connection's lock keeps concurrent senders from mixing their bytes on the
        // same connection. The data is logged before it is sent.
        synchronized (connection.getLock()) {
            LogUtils.SetDsDataLog(LogUtils.printDataLog(data));
            int result = connection.send(data, 0, len);
            // A partial write counts as failure, because the connection must report exactly len
            // bytes sent.
            return result == len;
        }
    }

    //发送长度不固定的byte数组数据
    public boolean sendEqual(byte[] data) {
        synchronized (connection.getLock()) {
            LogUtils.SetDsDataLog(LogUtils.printDataLog(data));
            int result = connection.send(data, 0, data.length);
            return result == data.length;
        }
    }

    //发送字符串
    public boolean sendEqual(String data) {
        // The same text can give different byte lengths depending on the charset in effect.
        return sendEqual(data.getBytes(charset));
    }

    public boolean printData(byte[] buff, int len) {
        return sendEqual(buff, len);
    }

    //切换ESCPOS
    public boolean switchToESCPOS(){
        return sendEqual(new byte[]{},3);
    }

    //切换ZPL
    public boolean switchToZPL(){
        return sendEqual(new byte[]{},3);
    }

    //切换PDF
    public boolean switchToPDF(){
        return sendEqual(new byte[]{},3);
    }

    //切换IMG
    public boolean switchToIMG(){
        return sendEqual(new byte[]{},3);
    }



}
